/*
 * Builds the installed-app map off the UI thread through owner.queryInstalledApps, using only the
 * first Context passed to execute. Back on the UI thread, it stores the map in
 * owner.installedPackages. It then refreshes the folders and checks for updates through their
 * singletons.
 */
package qunar.platform.service;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

public class InstalledAppsLoadTask extends AsyncTask {

    public InstalledAppsLoadTask(AppPackageManager manager) {
        super();
        owner = manager;
    }

    final AppPackageManager owner;

    @Override
    protected Object doInBackground(Object params[]) {
        return loadRegistry((Context[]) params);
    }

    @Override
    protected void onPostExecute(Object obj) {
        applyRegistry((HashMap) obj);
    }

    protected HashMap loadRegistry(Context... contexts) {
        Context context;
        context = contexts[0];

        return owner.queryInstalledApps(context);
    }

    protected void applyRegistry(HashMap map) {
        super.onPostExecute(map);

        owner.installedPackages = map;
        AppFolderManager.getInstance().refreshFolders();

        AppUpdateManager.getInstance().checkUpdates();
        return;
    }
}
