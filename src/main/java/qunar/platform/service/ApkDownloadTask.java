/*
 * Downloads an upgrade APK on a background thread for AppUpgradeManager and reports the outcome
 * back to it. The first ActionItem passed to execute carries the URL in label, the version string
 * in value and an install-after flag in checked. doInBackground streams the HTTP response into a
 * file opened through DownloadManager and publishes a percentage as it goes. Progress reaches the
 * owner only when it rises. onDownloadResult runs on the UI thread, reports the file path, clears
 * the owner's upgrading flag and, if asked, starts installation.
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
import qunar.platform.app.Logger;

class ApkDownloadTask extends AsyncTask {

    final AppUpgradeManager owner;

    String url = null;
    String apkPath;
    int progress = 0;
    boolean installAfter = false;


    ApkDownloadTask(AppUpgradeManager manager) {
        this.owner = manager;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Bridges the raw AsyncTask signature to the typed overload; only ver[0] is read, so at
        // least one ActionItem must be passed.
        return doInBackground((ActionItem[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDownloadResult((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onProgressChanged((Integer[]) values);
    }

    protected Boolean doInBackground(ActionItem... ver) {
        url = ver[0].label;
        String apkVer = ver[0].value;
        installAfter = ver[0].checked;

        Logger.verbose("UpdateSelfMgr",
                "DownloadAppApk " + url);

        // The file name is built from the version string, so downloading the same version again
        // targets the same name.
        String fileName = "selfupdate_" + apkVer;
        DownloadHandle handle = DownloadManager.openOutput(owner.context, fileName, false, false);

        FileOutputStream fo = handle.stream;
        apkPath = handle.path;

        InputStream ins = null;
        HttpURLConnection conn = null;
        boolean downloaded = false;

        try {
            URL sourceUrl = new URL(url);
            conn = (HttpURLConnection) (sourceUrl
                    .openConnection());
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            // Any status other than 200 jumps to the generic catch, so downloaded stays false.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.verbose("UpdateSelfMgr",
                        "Http Error in get update info");
                throw new Exception();
            }
            // getContentLength returns -1 when the server sends no length; the progress expression
            // below then reports 0 for the whole download.
            int nTotalLen = conn.getContentLength();
            ins = conn.getInputStream();
            int nReaded = -1;
            int nDownLen = 0;
            byte[] buffer = new byte[2048];
            // Cancellation is checked before each read, so a cancelled task stops after the
            // current 2048-byte chunk; AsyncTask then calls onCancelled instead of onPostExecute,
            // so no result is reported.
            while ((!isCancelled())
                    && (nReaded = ins.read(buffer)) > 0) {
                nDownLen = nDownLen + nReaded;
                // Example: 1,500,000 of 3,000,000 bytes gives 1,500,000 * 100L / 3,000,000 = 50;
                // the long multiply avoids int overflow once more than about 21 MB has been read.
                int nprogress = nTotalLen > 0 ? (int) (nDownLen * 100L / nTotalLen) : 0;
                publishProgress(new Integer[]{nprogress});
                fo.write(buffer, 0, nReaded);
            }
            fo.close();

            // A mismatch with the advertised length only logs a warning; any nonzero byte count
            // counts as success and stores the owner's latestVersionCode as the minimum update
            // version.
            if (nDownLen > 0) {

                if (nDownLen != nTotalLen)
                    Logger.verbose("UpdateSelfMgr",
                            "warning!! doInBackground the nDownLen != nTotalLen..............");

                SettingsPrefs.setMinUpdateVerCode(owner.context, owner.latestVersionCode);
                downloaded = true;

            } else {
                throw new Exception();
            }
        } catch (FileNotFoundException ex) {
            Logger.verbose("UpdateSelfMgr",
                    "download task failed. FileNotFoundException" + url);
        } catch (IOException ex) {
            Logger.verbose("UpdateSelfMgr",
                    "download task failed. IOException" + url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verbose("UpdateSelfMgr",
                    "download task failed. check url for detail:" + url);
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Because the return sits inside finally, every path ends by returning downloaded,
            // even when a close fails.
            return downloaded;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onDownloadResult(Boolean result) {
        owner.reportUpdateResult(result, apkPath);
        owner.upgrading = false;

        // Installation starts only after a successful download and only when the item's checked
        // flag was set.
        if (installAfter && result) {
            AppUtils.installApk(owner.context, apkPath);
        }
    }

    @Override
    protected void onPreExecute() {
    }

    protected void onProgressChanged(Integer... values) {
        if (!isCancelled()) {
            int newProgress = values[0];
            // Only increases are forwarded, so repeated or lower values do not trigger duplicate
            // owner callbacks.
            if (newProgress > progress) {
                progress = newProgress;
                owner.onUpgradeProgressUpdate(newProgress);
            }
        }
    }


}
