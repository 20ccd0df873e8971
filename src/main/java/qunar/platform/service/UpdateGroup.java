/*
 * Holds a set of package names under a title, category and folder icon, and derives from it a list
 * of download tasks fetched from DownloadAppService. addPackage and removePackage mark the list
 * dirty; sortTasks rebuilds it only when dirty, sorts it by title rank through TaskComparator and
 * recomputes the groupStart and selected flags that isShown reads. Update counts compare
 * AppUpdateManager's server info with installed versions. The icon bitmap is decoded lazily from a
 * file path, and two static maps translate icon keys and titles into drawable resources and sort
 * ranks.
 */
package qunar.platform.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import qunar.platform.kit.R;

public class UpdateGroup {
    public String category;
    public String iconPath;
    public Bitmap bitmap;
    public Bitmap thumbnail;
    public String title;
    public String iconKey;

    /**
     * The set is the source of truth; tasks is a cache that matches it only after sortTasks has
     * run with dirty set.
     */
    private HashSet packageNames = new HashSet();

    private ArrayList tasks = new ArrayList(4);

    public boolean enabled = true;
    public boolean visible = true;

    public long createTime = 0;

    private boolean dirty = false;

    public int position;

    public UpdateGroup(String title, String category, String iconKey) {
        this.title = title;
        this.category = category;
        this.iconKey = iconKey;
        createTime = System.currentTimeMillis();
    }

    public UpdateGroup() {
    }

    public boolean hasUpdatable() {
        for (DownloadTaskItem task : (ArrayList<DownloadTaskItem>) tasks) {
            if (AppUpdateManager.getInstance().isUpdatable(task)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list triggers a rebuild, which only happens if dirty is set.
     */
    public int countUpdatable() {
        if (tasks.size() == 0) {
            sortTasks(true);
        }

        int n = 0;
        for (DownloadTaskItem task : (ArrayList<DownloadTaskItem>) tasks) {
            ItemInfo update = AppUpdateManager.getInstance().getUpdateInfo(task.packageName);
            PackageInfo info = AppPackageManager.getInstance().getPackageInfo(task.packageName);
            unused:{
                // Tasks lacking server info or an installed package are skipped rather than
                // counted.
                if (update == null || info == null) break unused;
                if (update.versionCode > info.versionCode) {
                    n++;
                }
            }
        }
        return n;
    }

    public int taskCount() {
        return tasks.size();
    }

    public DownloadTaskItem getTask(int index) {
        return index < tasks.size() ? (DownloadTaskItem) tasks.get(index) : null;
    }

    /**
     * True at index 0 or when the title differs from the previous one ignoring case: titles A, a,
     * B give true, false, true.
     */
    public boolean isGroupStart(int position) {
        if (position > 0) {
            DownloadTaskItem prev = (DownloadTaskItem) tasks.get(position - 1);
            DownloadTaskItem next = (DownloadTaskItem) tasks.get(position);
            if (prev.title.compareToIgnoreCase(next.title) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts only tasks in Down_Ing or Down_Waiting, looked up by package name rather than through
     * the cached list.
     */
    int countDownloading(){
        int n = 0;
        for(String pname: (HashSet<String>) packageNames){
            DownloadTaskItem task = DownloadAppService.getInstance().getTask(pname);
            if(task!=null && (task.getState()==DownloadState.Down_Ing || task.getState()==DownloadState.Down_Waiting)){
                n++;
            }
        }
        return n;
    }

    /**
     * With forceSort false the list is rebuilt but left unsorted with stale flags, and dirty is
     * cleared anyway, so a later call sorts only after another add or remove.
     */
    public void sortTasks(boolean forceSort) {
        if (dirty) {
            dirty = false;
            tasks.clear();
            tasks.ensureCapacity(packageNames.size());
            for (String packageName : (HashSet<String>) packageNames) {
                DownloadTaskItem task = DownloadAppService.getInstance().getTask(packageName);
                if (task != null) {
                    // Packages with no task in the service are skipped, so taskCount can be
                    // smaller than the package set.
                    tasks.add(task);
                }
            }
            if (forceSort) {
                Collections.sort(tasks, new TaskComparator(this));
                updateFlags();
            }
        }
    }

    /**
     * lastSelected always holds the opposite of the previous item's selected value, so inside a
     * group selected alternates, and a group start copies the previous value, with the first item
     * true: titles A, A, A, B give true, false, true, true.
     */
    public void updateFlags() {
        boolean lastSelected = false;

        for (int i = 0; i < tasks.size(); i++) {
            DownloadTaskItem item = (DownloadTaskItem) tasks.get(i);
            item.groupStart = isGroupStart(i);
            if (item.groupStart) {
                item.selected = !lastSelected;
            } else {
                item.selected = lastSelected;
            }

            if (!item.selected) {
                lastSelected = true;
            } else {
                lastSelected = false;
            }
        }
    }

    public boolean isShown(int index) {
        return ((DownloadTaskItem) tasks.get(index)).selected;
    }

    private static HashMap folderIconMap;

    /**
     * Falls back to the generic folder drawable when iconKey is null or not in the map.
     */
    public int getFolderIconRes() {
        initFolderIcons();
        int resDefault = R.drawable.folder;
        return (iconKey == null || (!folderIconMap.containsKey(iconKey))) ? resDefault : ((Integer) folderIconMap.get(iconKey)).intValue();
    }

    private static void initFolderIcons() {
        if (folderIconMap == null) {
            folderIconMap = new HashMap();
            folderIconMap.put("folder_icon_caoyuan", R.drawable.folder_icon_caoyuan);
            folderIconMap.put("folder_icon_chsh", R.drawable.folder_icon_chsh);
            folderIconMap.put("folder_icon_gzh", R.drawable.folder_icon_gzh);
            folderIconMap.put("folder_icon_haidao", R.drawable.folder_icon_haidao);
            folderIconMap.put("folder_icon_jhhp", R.drawable.folder_icon_jhhp);
            folderIconMap.put("folder_icon_mrgj", R.drawable.folder_icon_mrgj);
            folderIconMap.put("folder_icon_qt", R.drawable.folder_icon_qt);
            folderIconMap.put("folder_icon_shanchuan", R.drawable.folder_icon_shanchuan);
            folderIconMap.put("folder_icon_wwgj", R.drawable.folder_icon_wwgj);
            folderIconMap.put("folder_icon_yl", R.drawable.folder_icon_yl);
            folderIconMap.put("folder_icon_ylch", R.drawable.folder_icon_ylch);
            folderIconMap.put("folder_icon_zrbhq", R.drawable.folder_icon_zrbhq);
        }
    }

    /**
     * Maps the five localized app-type titles to ranks 1 to 5 for TaskComparator; it is filled
     * once, so the first Context's strings stay.
     */
    static HashMap titleOrderMap;

    public static void initTitleOrder(Context ctx) {
        if (titleOrderMap == null) {
            titleOrderMap = new HashMap();
            titleOrderMap.put(ctx.getString(R.string.apptype_1), Integer.valueOf(1));
            titleOrderMap.put(ctx.getString(R.string.apptype_2), Integer.valueOf(2));
            titleOrderMap.put(ctx.getString(R.string.apptype_3), Integer.valueOf(3));
            titleOrderMap.put(ctx.getString(R.string.apptype_4), Integer.valueOf(4));
            titleOrderMap.put(ctx.getString(R.string.apptype_5), Integer.valueOf(5));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ArrayList getTasks() {
        return tasks;
    }

    public void addPackage(String packageName) {
        dirty = true;
        packageNames.add(packageName);
    }

    public void removePackage(String packageName) {
        // Unlike addPackage, a real removal rebuilds and sorts at once; removing an absent name
        // changes nothing.
        if (packageNames.remove(packageName)) {
            dirty = true;
            sortTasks(true);
        }
    }

    public boolean isEmpty() {
        return packageNames.size() == 0;
    }

    /**
     * A null path is ignored and keeps the current icon; otherwise it decodes when forced, when no
     * path was set, or when the path differs ignoring case.
     */
    public void setIcon(String iconPath, Boolean forceReload) {
        if (iconPath != null &&
                (forceReload || this.iconPath == null ||
                        (!this.iconPath.equalsIgnoreCase(iconPath)))) {
            this.iconPath = iconPath;
            if (this.iconPath != null) {
                bitmap = BitmapFactory.decodeFile(this.iconPath);
            }
        }
    }

    public Bitmap getBitmap() {
        if (bitmap == null && iconPath != null) {
            bitmap = BitmapFactory.decodeFile(iconPath);
        }
        return bitmap;
    }

    public void reloadBitmap() {
        // Does nothing while iconPath is null.
        setIcon(this.iconPath, Boolean.valueOf(true));
    }

    /**
     * Only drops the reference; getBitmap decodes the file again on next use, and thumbnail is
     * untouched.
     */
    public void recycleBitmap() {
        bitmap = null;
    }
}
