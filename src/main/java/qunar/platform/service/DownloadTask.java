/*
 * Runs one app download on an AsyncTask background thread. doDownload checks free space, fetches
 * the app icon and the folder icon, and sends the folder title to AppFolderManager. It then
 * downloads the APK, resuming a partial file with an HTTP Range request. Failure causes are
 * recorded on the item as DownloadState values. Progress percentages reach DownloadAppService
 * through notifyProgress in steps larger than 10, and the final result or a cancellation goes back
 * to the same service on the UI thread.
 */
package qunar.platform.service;

import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import qunar.platform.app.AppUtils;
import qunar.platform.app.DownloadHandle;
import qunar.platform.app.DownloadManager;
import qunar.platform.app.DownloadResult;
import qunar.platform.app.Logger;
import qunar.platform.kit.DownloadErrorCode;

class DownloadTask extends AsyncTask<DownloadTaskItem, Integer, Boolean>
{
  /**
   * The item being downloaded, assigned at the start of doDownload and passed to the service in
   * each callback.
   */
  DownloadTaskItem item;
  int lastProgress = 0;
  final DownloadAppService downloader;

  DownloadTask(DownloadAppService paramDownloadAppService)
  {
    this.downloader = paramDownloadAppService;
  }

  @Override
  protected Boolean doInBackground(DownloadTaskItem... paramArrayOfDownloadTaskItem)
  {
    return doDownload(paramArrayOfDownloadTaskItem);
  }

  protected Boolean doDownload(DownloadTaskItem[] paramArrayOfDownloadTaskItem)
  {
    // Only the first item is used; any further items are ignored.
    this.item = paramArrayOfDownloadTaskItem[0];
    if (AppUtils.isSdCardMounted())
    {
      // Needs 1 MiB (1048576 bytes) beyond the app size, checked on the SD card when one is
      // mounted and on internal storage otherwise; e.g. a 5 MiB app needs 6 MiB free.
      if (AppUtils.getSdCardAvailableSize() < 1048576 + this.item.appSize)
      {
        Logger.debug("DownloadAppSv", "Not enough space left in SD Card! " + AppUtils.getSdCardAvailableSize());
        this.item.setState(DownloadState.Down_DiskFail);
        return Boolean.valueOf(false);
      }
    }
    else if (AppUtils.getDataAvailableSize() < 1048576 + this.item.appSize)
    {
      Logger.debug("DownloadAppSv", "Not enough space left in Phone! " + AppUtils.getDataAvailableSize());
      this.item.setState(DownloadState.Down_DiskFail);
      return Boolean.valueOf(false);
    }
    // The icon result does not affect the return value; the icon path is recorded only on success.
    DownloadResult iconResult = DownloadManager.downloadFile(this.downloader.context, this.item.iconUrl, this.item.targetPath, false);
    if (iconResult.error == DownloadErrorCode.DownErr_OK)
      this.item.setIconPath(iconResult.path);
    DownloadResult existingFolderIcon = DownloadManager.checkFile(this.downloader.context, this.item.folderIconPath);
    // An existing folder icon is reused; a fresh download is sent to AppFolderManager only if it
    // succeeded.
    if (existingFolderIcon.error != DownloadErrorCode.DownErr_Exist)
    {
      DownloadResult folderIconResult = DownloadManager.downloadFile(this.downloader.context, this.item.folderUrl, this.item.folderIconPath, false);
      if (folderIconResult.error == DownloadErrorCode.DownErr_OK)
        AppFolderManager.getInstance().sendFolderTitle(this.item.folderName, folderIconResult.path);
    }
    else
    {
      AppFolderManager.getInstance().sendFolderTitle(this.item.folderName, existingFolderIcon.path);
    }
    Boolean result;
    if (!isCancelled())
    {
      result = Boolean.valueOf(downloadFile(this.item.apkUrl));
      // Auto-setup defaults to true, so with no stored choice a successful download goes straight
      // to installation.
      if (result.booleanValue() && SettingsPrefs.isAutoSetup(this.downloader.context))
      {
        AppUtils.installApk(this.downloader.context, this.item.savePath);
      }
    }
    else
    {
      result = Boolean.valueOf(true);
    }
    return result;
  }

  /**
   * Opens the output file named from the item's md5. If its length already equals the expected app
   * size it counts as complete and no request is made. Otherwise a partial file adds a Range
   * header. A 200 reply truncates and rewrites from zero, while a 206 reply appends and adds the
   * existing length to the content length. Returns true on success, false on failure or
   * cancellation.
   */
  private boolean downloadFile(String paramString)
  {
    Logger.verbose("DownloadAppSv", "DownloadAppApk " + paramString);
    DownloadHandle localDownloadHandle = DownloadManager.openOutput(this.downloader.context, "appapk_" + this.item.md5, false, true);
    this.item.savePath = localDownloadHandle.path;
    FileOutputStream localFileOutputStream = localDownloadHandle.stream;
    boolean success;
    if (localDownloadHandle.length == this.item.appSize)
    {
      Logger.verbose("DownloadAppSv", "File:" + this.item.label + "Exist");
      this.item.setState(DownloadState.Down_OK);
      if (localFileOutputStream != null)
      {
        try
        {
          localFileOutputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
      success = true;
    }
    else
    {
      // 1 while reading from the network, 2 while writing to disk
      int stage = 1;
      InputStream localInputStream = null;
      success = false;
      try
      {
        HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
        localHttpURLConnection.setConnectTimeout(10000);
        localHttpURLConnection.setReadTimeout(20000);
        // Example: 300000 bytes already on disk sends "Range: bytes=300000-".
        if (localDownloadHandle.length > 0L)
          localHttpURLConnection.setRequestProperty("Range", "bytes=" + localDownloadHandle.length + "-");
        int responseCode = localHttpURLConnection.getResponseCode();
        // A status outside 200..206 reaches the generic catch, which marks a network failure.
        if (responseCode < 200 || responseCode > 206)
        {
          Logger.verbose("DownloadAppSv", "Http Error in get update info");
          throw new Exception();
        }
        int totalLength = localHttpURLConnection.getContentLength();
        this.item.appSize = totalLength;
        localInputStream = localHttpURLConnection.getInputStream();
        if (responseCode == 200)
          localFileOutputStream.getChannel().truncate(0L);
        long downloaded = 0L;
        if (responseCode == 206)
        {
          downloaded = localDownloadHandle.length;
          // Example: 300000 bytes on disk plus a 700000-byte partial body gives a total of
          // 1000000.
          totalLength = (int)(downloaded + totalLength);
          this.item.appSize = totalLength;
        }
        byte[] buffer = new byte[2048];
        while (!isCancelled())
        {
          int read = localInputStream.read(buffer);
          if (read > 0)
          {
            downloaded += read;
            // Percentage of the full size, e.g. 500000 of 1000000 bytes gives 50.
            publishProgress(new Integer[] { Integer.valueOf((int)(downloaded * 100.0F / totalLength)) });
            // stage brackets only the write, so an IOException there is a disk failure and one
            // from the read is a network failure.
            stage = 2;
            localFileOutputStream.write(buffer, 0, read);
            stage = 1;
            Thread.sleep(1L);
            continue;
          }
          // A zero-length read loops again; only end of stream or cancellation ends the loop.
          if (read < 0)
            break;
        }
        localFileOutputStream.close();
        // Nulled after closing so the finally block does not close it a second time.
        localFileOutputStream = null;
        if (isCancelled())
          return false;
        // An empty body reaches the generic catch and is marked as a network failure.
        if (downloaded <= 0L)
          throw new Exception();
        if (downloaded != totalLength)
          Logger.verbose("DownloadAppSv", "warning!! DownloadAppApk the nDownLen != nTotalLen..............");
        this.item.setState(DownloadState.Down_OK);
        success = true;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        success = false;
        this.item.setState(DownloadState.Down_DiskFail);
        Logger.verbose("DownloadAppSv", "download task failed. FileNotFoundException" + paramString);
      }
      catch (IOException localIOException)
      {
        success = false;
        this.item.setState(stage == 1 ? DownloadState.Down_NetFail : DownloadState.Down_DiskFail);
        Logger.verbose("DownloadAppSv", "download task failed. IOException" + paramString);
      }
      catch (Exception localException)
      {
        success = false;
        // A cancelled task keeps its current state instead of being marked as a network failure.
        if (!isCancelled())
          this.item.setState(DownloadState.Down_NetFail);
        localException.printStackTrace();
        Logger.verbose("DownloadAppSv", "download task failed. check url for detail:" + paramString);
      }
      finally
      {
        if (localInputStream != null)
        {
          try
          {
            localInputStream.close();
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
        }
        if (localFileOutputStream != null)
        {
          try
          {
            localFileOutputStream.close();
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
        }
      }
    }
    return success;
  }

  /**
   * AsyncTask skips onPostExecute after a cancel, so this hands the item to updateTaskInDb and
   * notifyFinished does not run.
   */
  @Override
  protected void onCancelled()
  {
    super.onCancelled();
    this.downloader.updateTaskInDb(this.item);
  }

  @Override
  protected void onPostExecute(Boolean paramBoolean)
  {
    notifyFinished(paramBoolean);
  }

  @Override
  protected void onProgressUpdate(Integer[] paramArrayOfInteger)
  {
    notifyProgress(paramArrayOfInteger);
  }

  protected void notifyFinished(Boolean paramBoolean)
  {
    this.downloader.onDownloadFinished(paramBoolean.booleanValue(), this.item);
  }

  /**
   * Forwards progress only when it has risen by more than 10 points since the last forwarded
   * value; from 0 the first update goes out at 11 or above.
   */
  protected void notifyProgress(Integer[] paramArrayOfInteger)
  {
    if (!isCancelled())
    {
      int progress = paramArrayOfInteger[0].intValue();
      if (progress - this.lastProgress > 10)
      {
        this.lastProgress = progress;
        this.downloader.updateProgress(this.item, progress);
      }
    }
  }
}
