/*
 * Keeps an in-memory list of UpdateGroup folders that mirrors an AppFolderDbHelper store, and
 * tells registered FolderChangeListeners when that list changes. init has to run before most other
 * calls: it loads the folders, drops the empty ones, orders them newest first and creates the
 * pending-app list. addApp files a package under the folder whose title matches, ignoring case,
 * and creates and stores that folder when it is missing. It also files any pending items meant for
 * the same folder and starts a FolderAddTask for each. Those tasks report folder icons back
 * through sendFolderTitle, which posts them to the handler.
 */
package qunar.platform.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import qunar.platform.app.Logger;

/**
 * 桌面文件夹管理器，用于管理普通应用和下载任务的文件夹归类.
 */
public class AppFolderManager {

    /**
     * Lazily created, single shared instance, reached through the synchronized getInstance.
     */
    private static AppFolderManager instance;
    Context context;
    private AppFolderDbHelper folderStore;
    /**
     * Stays null until init loads it. findFolderById, addApp and onFolderUpdated check for null,
     * while sortFolders, removeApp and findFolderByName assume the list is loaded.
     */
    private ArrayList folders;
    /**
     * Items waiting to be filed, filled by callers through getPendingApps. addApp scans this list
     * every time it files a package.
     */
    private ArrayList pendingApps;

    Handler handler = new FolderMessageHandler(this);
    /**
     * Makes init run once only; a later init call with a different context is ignored.
     */
    private boolean initialized = false;
    /**
     * A set, so a listener added twice is still notified once per change, in no fixed order.
     */
    private HashSet listeners = new HashSet();

    public ArrayList getPendingApps() {
        return pendingApps;
    }

    public static synchronized AppFolderManager getInstance() {
        if (instance == null) {
            instance = new AppFolderManager();
        }

        return instance;
    }

    public void init(Context context) {
        if (initialized) {
            return;
        } else {
            this.context = context;
        }

        initialized = true;

        folderStore = new AppFolderDbHelper(context);

        // loadFolders notifies listeners, so listeners added before init hear about the first
        // load.
        loadFolders();

        pendingApps = new ArrayList();
    }

    public void addListener(FolderChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FolderChangeListener listener) {
        listeners.remove(listener);
    }

    void notifyFolderChange() {
        Logger.verbose("AppFolderMgr", "---------NotifyFolderChange Enter----------");
        // The loop body is empty; each listener's onFolderChanged runs in the update clause,
        // synchronously on the caller's thread.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((FolderChangeListener) iterator.next()).onFolderChanged()) ;

    }

    private void loadFolders() {
        Logger.verbose("AppFolderMgr", "-----begin get all folder -----");
        // Without a store, folders stays null and no one is notified.
        if (folderStore != null) {
            folders = folderStore.listFolders();
            sortFolders();
            notifyFolderChange();
        }
        Logger.verbose("AppFolderMgr", "-----end get all folder -----");
    }

    public void refreshFolders() {
        notifyFolderChange();
    }

    public void sortFolders() {
        int i;
        // The index only moves on when a group is kept, because remove shifts later groups left.
        // For example, with [empty A, B], A is removed at 0 and B, now at 0, is checked next.
        for (i = 0; i < folders.size(); ) {
            if (((UpdateGroup) folders.get(i)).isEmpty())
                folders.remove(i);
            else
                ++i;
        }

        // Orders by createTime, newest first.
        Collections.sort(folders, new FolderOrderComparator(this));
    }

    /**
     * Matches on position, which addApp sets from the value insertFolder returns. Returns null
     * when nothing is loaded or nothing matches.
     */
    public UpdateGroup findFolderById(int id) {
        if (folders != null) {
            Iterator iterator = folders.iterator();
            while (iterator.hasNext()) {

                UpdateGroup g = (UpdateGroup) iterator.next();
                if (g.position == id)
                    return g;
            }
        }
        return null;
    }

    public UpdateGroup findFolder(Context context, String folderName) {
        // Loads lazily with the given context when nothing has been loaded yet; init does nothing
        // if it has already run.
        if (folders == null)
            init(context);
        if (folders != null) {
            Iterator iterator = folders.iterator();
            while (iterator.hasNext()) {

                UpdateGroup g = (UpdateGroup) iterator.next();
                if (g.title.equalsIgnoreCase(folderName))
                    return g;
            }
        }
        return null;
    }

    public ArrayList getFolders() {
        return folders;
    }

    /**
     * Gives each item its own store transaction and passes asyncs false, so new folders created
     * here don't notify listeners.
     */
    public void addApps(ArrayList items) {
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            DownloadTaskItem item = (DownloadTaskItem) iterator.next();
            folderStore.beginTransaction();
            addApp(item, false);
            folderStore.endTransaction();
        }

    }

    /**
     * Returns false only when the item has no folder name. It still returns true when nothing was
     * filed, because folders was null or there was no store to create a missing folder.
     */
    public boolean addApp(DownloadTaskItem item, boolean asyncs) {
        boolean ret = true;
        UpdateGroup foundFolder;
        String folderName;

        boolean isNewFolder = false;
        folderName = item.folderName;
        String folder_tag = item.folderTag;
        String folder_icon = item.folderIcon;
        String pkgName = item.packageName;

        Logger.verbose("AppFolderMgr", " AddApp foldername=" + folderName + "folder icon="
                + folder_icon + " pkgname=" + pkgName);

        if (folderName == null) {
            ret = false;
        } else {
            if (folders != null) {
                foundFolder = null;
                Iterator iterator = folders.iterator();

                while (iterator.hasNext()) {
                    UpdateGroup g = (UpdateGroup) iterator.next();
                    if (folderName.equalsIgnoreCase(g.title)) {
                        foundFolder = g;
                        break;
                    }
                }

                if (foundFolder == null && folderStore != null) {
                    foundFolder = new UpdateGroup(folderName, folder_tag, folder_icon);
                    isNewFolder = true;
                    // The new folder's position comes from the store insert, and the folder goes
                    // in at index 0 to keep the newest-first order.
                    foundFolder.position = (int) folderStore.insertFolder(foundFolder);
                    folders.add(0, foundFolder);
                }

                if (foundFolder != null) {
                    // Writes the mapping to the store first, then to the in-memory group.
                    folderStore.insertFolderApp(foundFolder, pkgName);
                    foundFolder.addPackage(pkgName);

                    // Every pending item for this folder (matched by title, ignoring case) is
                    // filed too, unless it is the package just added. Each one is also registered
                    // with DownloadAppService as set up, and its icons are fetched by a background
                    // FolderAddTask.
                    if (pendingApps.size() != 0) {
                        DownloadTaskItem pendingItem;
                        for (Iterator iter = pendingApps.iterator(); iter.hasNext(); ) {
                            pendingItem = (DownloadTaskItem) iter.next();

                            if (pendingItem.folderName.equalsIgnoreCase(foundFolder.title) && !pkgName.equals(pendingItem.packageName)) {
                                folderStore.insertFolderApp(foundFolder, pendingItem.packageName);
                                foundFolder.addPackage(pendingItem.packageName);
                                DownloadAppService.getInstance().addSetupedTask(pendingItem);
                                FolderAddTask folderAddTask = new FolderAddTask(this);
                                folderAddTask.execute(new DownloadTaskItem[]{pendingItem});
                            }
                        }

                    }
                }
            }

            // Listeners hear about the change here only when a folder was created and the caller
            // asked for it with asyncs.
            if (isNewFolder && asyncs) {
                notifyFolderChange();
            }
        }

        return ret;
    }

    /**
     * Unlike findFolder, this never calls init, so folders must already be loaded.
     */
    public UpdateGroup findFolderByName(String folderName) {
        UpdateGroup foundFolder;
        for (Iterator iterator = folders.iterator(); iterator.hasNext(); ) {
            UpdateGroup g = (UpdateGroup) iterator.next();
            if (folderName.equalsIgnoreCase(g.title)) {
                foundFolder = g;
                return foundFolder;
            }
        }

        return null;
    }

    /**
     * The folder name is ignored; listeners are notified only once folders have been loaded.
     */
    public void onFolderUpdated(String folderName) {
        if (folders != null)
            notifyFolderChange();
    }

    public void onFolderDeleted(String folderName) {
        if (folders != null)
            notifyFolderChange();
    }

    /**
     * Disables the group in memory and then resets its hint in the store.
     */
    public void clearShortcutHint(UpdateGroup group) {
        group.enabled = false;

        folderStore.resetShortcutHint(group);
    }

    /**
     * Takes the package out of every group and drops groups left empty, using the same index
     * pattern as sortFolders. It then deletes the package's stored mappings and notifies
     * listeners.
     */
    public void removeApp(String pkgname) {
        int i;
        for (i = 0; i < folders.size(); ) {
            UpdateGroup group = (UpdateGroup) folders.get(i);

            group.removePackage(pkgname);

            if (group.isEmpty())
                folders.remove(i);
            else
                ++i;
        }

        folderStore.deleteAppMappings(pkgname);

        notifyFolderChange();
    }

    /**
     * Sends the folder name and icon path as a Bundle under "folderName" and "titlePath" with what
     * = 1, to be handled by FolderMessageHandler.
     */
    public void sendFolderTitle(String folderName, String titlePath) {
        Bundle bundle = new Bundle();
        bundle.putString("folderName", folderName);
        bundle.putString("titlePath", titlePath);
        Message message = new Message();
        message.what = 1;
        message.obj = bundle;
        handler.sendMessage(message);
    }

    /**
     * Only the first folder whose title matches, ignoring case, is updated, both in memory and in
     * the store.
     */
    final void setFolderIcon(String folderName, String icon_path) {
        for (int i = 0; i < folders.size(); ++i) {
            UpdateGroup group = (UpdateGroup) folders.get(i);
            if (group.title.equalsIgnoreCase(folderName)) {
                group.setIcon(icon_path, Boolean.valueOf(false));
                folderStore.updateBackgroundPath(group, icon_path);

                return;
            }
        }
    }
}
