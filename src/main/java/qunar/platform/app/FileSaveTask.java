/*
 * Downloads one URL to a local path on a background thread through DownloadManager.downloadFile,
 * passing the sandbox flag from the constructor, then reports completion on the main thread.
 * onPostExecute hands the result to notifyDone, which calls the optional DoneCallback.
 */
package qunar.platform.app;

import android.os.AsyncTask;

public class FileSaveTask extends AsyncTask {

    DoneCallback callback;
    boolean sandbox;

    FileSaveTask(DoneCallback callback, boolean sandbox) {
        this.sandbox = sandbox;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // args must be a String[] of at least two items: URL first, then local path.
        return writeInBackground((String[]) args);
    }

    protected Boolean writeInBackground(String... args) {
        String url = args[0];
        String localPath = args[1];

        // True whenever downloadFile returns without throwing; the callback fires without
        // receiving this value.
        Boolean result = true;
        DownloadManager.downloadFile(ServiceBootstrap.context, url, localPath, sandbox);

        return result;
    }

    @Override
    protected void onPostExecute(Object object) {
        Boolean result = (Boolean) object;

        notifyDone(result);
    }

    protected void notifyDone(Boolean result) {
        if (callback != null) {
            callback.onDone();
        }

        super.onPostExecute(result);
    }
}
