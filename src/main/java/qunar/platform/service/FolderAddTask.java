/*
 * Runs in the background to fetch the icons for one DownloadTaskItem that AppFolderManager has
 * just filed. It downloads the app icon into targetPath and sets it on the item when the download
 * succeeds. It then checks the folder icon at folderIconPath and downloads it from folderUrl if it
 * isn't there yet. The resulting path is handed to AppFolderManager.sendFolderTitle when the file
 * already exists or the download succeeds.
 */
package qunar.platform.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import qunar.platform.app.DownloadManager;
import qunar.platform.app.DownloadResult;
import qunar.platform.kit.DownloadErrorCode;

class FolderAddTask extends AsyncTask {

    final AppFolderManager folderManager;

    DownloadTaskItem currentItem;

    FolderAddTask(AppFolderManager folderManagerp) {
        super();
        folderManager = folderManagerp;
    }

    @SuppressWarnings("unchecked")
	protected Object doInBackground(Object params[]) {
        // Only the first item passed in is processed.
        return processApp((DownloadTaskItem[]) params);
    }

    protected Boolean processApp(DownloadTaskItem... items) {
        currentItem = items[0];
        Context context;
        DownloadResult result;
        context = folderManager.context;
        Log.d("AppFolderMgr", currentItem.iconUrl);
        result = DownloadManager
                .downloadFile(context, currentItem.iconUrl,
                        currentItem.targetPath, false);
        if (result.error == DownloadErrorCode.DownErr_OK) {
            currentItem.setIconPath(result.path);
        }

        // checkFile's result path is what gets posted when the icon already exists.
        result = DownloadManager.checkFile(folderManager.context, currentItem.folderIconPath);

        if (result.error != DownloadErrorCode.DownErr_Exist) {
            result = DownloadManager.downloadFile(folderManager.context, currentItem.folderUrl, currentItem.folderIconPath, false);

            if (result.error == DownloadErrorCode.DownErr_OK) {
                folderManager.sendFolderTitle(currentItem.folderName, result.path);

            }

        } else {
            folderManager.sendFolderTitle(currentItem.folderName, result.path);

        }

        // Always returns null, so the Boolean result carries no outcome.
        return null;
    }
}
