package qunar.platform.app;

import android.os.AsyncTask;

public class FileSaveTask extends AsyncTask {

    DoneCallback callback;
    boolean overwrite;

    FileSaveTask(DoneCallback callback, boolean overwrite) {
        this.overwrite = overwrite;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // args must be a String[] of at least two items: file name first, then URL.
        return writeInBackground((String[]) args);
    }

    protected Boolean writeInBackground(String... args) {
        String lcFileName = args[0];
        String url = args[1];

        // Always true, because the outcome of downloadFile is not checked. Callers only learn that
        // it ran.
        Boolean result = true;
        DownloadManager.downloadFile(ServiceBootstrap.context, lcFileName, url, overwrite);

        return result;
    }

    @Override
    protected void onPostExecute(Object object) {
        Boolean result = (Boolean) object;

        notifyDone(result);
    }

    /**
     * callback may be null. onDone runs on the UI thread, from onPostExecute.
     */
    protected void notifyDone(Boolean result) {
        if (callback != null) {
            callback.onDone();
        }

        super.onPostExecute(result);
    }
}
