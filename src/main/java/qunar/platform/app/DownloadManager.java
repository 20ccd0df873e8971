/*
 * Downloads a URL into a local file. The file goes to external storage unless sandbox is set, with
 * the app's private files directory as the fallback. pendingUrls keeps the same URL from being
 * started twice: startDownload adds the URL before handing it to FileSaveTask, and downloadFile
 * removes it on each path by which it returns. Data is written to "<path>.tmp" and renamed only
 * after a non-empty body has been read in full, so checkFile finds only completed files. Outcomes
 * are reported as a DownloadResult holding a DownloadErrorCode and a path.
 */
package qunar.platform.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import qunar.platform.kit.DownloadErrorCode;

public class DownloadManager {
    /**
     * Holds URLs whose download is in progress.
     */
    private static List pendingUrls = Collections.synchronizedList(new ArrayList());

    public static void startDownload(String url, String localPath, DoneCallback callback, boolean sandbox) {
        // If a request for the same URL is still pending, this call does nothing and its callback
        // is never passed on.
        if (!pendingUrls.contains(url)) {
            pendingUrls.add(url);
            new FileSaveTask(callback, sandbox).execute(new String[]{url, localPath});
        }
    }

    /**
     * A null name yields DownErr_Exist. External storage is checked first and returns
     * DownErr_Exist with that path on a hit. Otherwise the result holds the private files path,
     * with DownErr_Exist or DownErr_FILE depending on whether that file exists.
     */
    public static DownloadResult checkFile(Context context, String file) {
        DownloadResult result = new DownloadResult();
        if (file == null) {
            result.error = DownloadErrorCode.DownErr_Exist;
        } else {
            String path = AppUtils.getSdCardPath();
            if (path != null) {
                result.path = path + file;
                if (new File(path + file).exists()) {
                    result.error = DownloadErrorCode.DownErr_Exist;
                    return result;
                }
            }
            File f = context.getFileStreamPath(file);
            result.path = f.getAbsolutePath();
            if (f.exists()) {
                result.error = DownloadErrorCode.DownErr_Exist;
            } else {
                result.error = DownloadErrorCode.DownErr_FILE;
            }
        }
        return result;
    }

    public static DownloadHandle openOutput(Context context, String filePath, boolean sandbox, boolean append) {
        String finalPath = "";
        DownloadErrorCode error = DownloadErrorCode.DownErr_OK;
        long length = 0;
        FileOutputStream outStream = null;
        String sdcardPath = AppUtils.getSdCardPath();
        // External storage is used only when it is present and sandbox is false. Any exception in
        // this block leaves outStream null, which drops through to private storage.
        if (sdcardPath != null && !sandbox) {
            try {
                finalPath = sdcardPath + filePath;
                File file = new File(finalPath);
                if (file.exists()) {
                    // Appending keeps the existing bytes and reports their length, so a caller can
                    // resume from that offset. Otherwise the file is deleted and recreated empty.
                    if (append) {
                        length = file.length();
                    } else {
                        file.delete();
                        file.createNewFile();
                    }
                } else {
                    String fp = file.getAbsolutePath();
                    int last = fp.lastIndexOf(File.separatorChar);
                    // last > 0 skips mkdirs when the only separator is the leading root one.
                    if (last > 0) {
                        new File(fp.substring(0, last)).mkdirs();
                    }
                    file.createNewFile();
                }
                // The stream opens in append mode in every case, because a non-append file was
                // already emptied above.
                outStream = new FileOutputStream(finalPath, true);
            } catch (Exception e) {
            }
        }
        if (outStream == null) {
            try {
                // openFileOutput takes a plain file name, so this fallback works only when
                // filePath has no directory separators; otherwise the error becomes DownErr_FILE.
                if (append) {
                    // append, world-readable
                    outStream = context.openFileOutput(filePath, Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
                } else {
                    outStream = context.openFileOutput(filePath, Context.MODE_PRIVATE);
                }
                // The length is read after opening, so for MODE_PRIVATE, which truncates, it is 0.
                length = context.getFileStreamPath(filePath).length();
                finalPath = context.getFileStreamPath(filePath).getAbsolutePath();
            } catch (Exception ex) {
                error = DownloadErrorCode.DownErr_FILE;
                ex.printStackTrace();
            }
        }
        DownloadHandle handle = new DownloadHandle(outStream, finalPath, length);
        handle.error = error;
        return handle;
    }

    public static DownloadResult downloadFile(Context context, String url, String path, boolean sandbox) {
        DownloadResult result = new DownloadResult();
        // The ".tmp" suffix is what the rename after completion strips off.
        String filePath = path + ".tmp";
        DownloadHandle handle = openOutput(context, filePath, sandbox, false);
        if (handle.error != DownloadErrorCode.DownErr_OK) {
            result.error = handle.error;
            pendingUrls.remove(url);
            return result;
        }
        // The error defaults to DownErr_Net and is switched to DownErr_FILE only during each
        // write. A failed write therefore reports DownErr_FILE, and a failed read reports
        // DownErr_Net.
        result.error = DownloadErrorCode.DownErr_Net;
        result.path = handle.path;
        InputStream is = null;
        FileOutputStream outStream = handle.stream;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 10 seconds and the read timeout 20 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() == 200) {
                // This is -1 when the server sends no length, which only triggers the log below.
                int tlen = conn.getContentLength();
                is = conn.getInputStream();
                byte[] buffer = new byte[2048];
                int nDownLen = 0;
                while (true) {
                    int len = is.read(buffer);
                    if (len > 0) {
                        nDownLen += len;
                        result.error = DownloadErrorCode.DownErr_FILE;
                        outStream.write(buffer, 0, len);
                        result.error = DownloadErrorCode.DownErr_Net;
                        continue;
                    }
                    if (len < 0) {
                        // An empty body is treated as a failure: the thrown exception is caught
                        // below with DownErr_Net still set, and the .tmp file is not renamed.
                        if (nDownLen <= 0) {
                            throw new Exception();
                        }
                        // A mismatch is only logged, e.g. expected 5000 bytes and received 4900.
                        // The download still succeeds.
                        if (nDownLen != tlen) {
                            Logger.verbose("QDownFile", "call the nDownLen != nTotalLen warning...,time=" + new Date().getTime());
                        }
                        result.error = DownloadErrorCode.DownErr_OK;
                        File file = new File(handle.path);
                        // strip the ".tmp" suffix
                        result.path = handle.path.substring(0, handle.path.length() - 4);
                        boolean renamed = file.renameTo(new File(result.path));
                        assert renamed;
                        break;
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // On success the streams are closed and the URL is freed so that it can be
                // downloaded again.
                pendingUrls.remove(url);
            } else {
                Logger.verbose("Util", "Http Error in get update info");
                // A non-200 status becomes a generic exception, reported as DownErr_Net.
                throw new Exception();
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first. It
            // always reports DownErr_FILE.
            e.printStackTrace();
            Logger.verbose("Util", "download task failed. IOException" + url);
            result.error = DownloadErrorCode.DownErr_FILE;
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            pendingUrls.remove(url);
        } catch (IOException e) {
            // This keeps the error already set: DownErr_FILE if a write failed, DownErr_Net
            // otherwise.
            e.printStackTrace();
            Logger.verbose("Util", "download task failed. IOException" + url);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            pendingUrls.remove(url);
        } catch (Exception e) {
            // This covers a non-200 status and an empty body. The error stays DownErr_Net.
            e.printStackTrace();
            Logger.verbose("Util", "download task failed. check url for detail:" + url);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            pendingUrls.remove(url);
        } catch (Throwable th) {
            // Errors are cleaned up but not rethrown. The caller gets the result with whatever
            // error code was current.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            pendingUrls.remove(url);
        }
        return result;
    }

    /**
     * Reads the whole file into one array sized by file.length() and returns Md5Util.md5Hex of it.
     * Returns null if opening or reading throws.
     */
    public static String md5OfFile(String path) {
        File file = new File(path);
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] data = new byte[((int) file.length())];
            is.read(data);
            return Md5Util.md5Hex(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }
}
