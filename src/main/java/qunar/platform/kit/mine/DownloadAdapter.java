/*
 * Feeds a ListView with the download tasks of an UpdateGroup, drawing each row's icon, label,
 * rating, group header and an action button whose text follows the task's download state. getView
 * binds rows and records each row holder with the task it now shows in itemHolders, so
 * NotifyDownChange can refresh a single row's button and icon without rebuilding the list. Button
 * taps move the task on through DownloadAppService: pause, resume, install, update or launch. Icon
 * taps launch the app, and long presses open a dialog of removal options. unregister detaches the
 * adapter from both DownloadAppService and AppFolderManager.
 */
package qunar.platform.kit.mine;

import qunar.platform.kit.R;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qunar.platform.app.AppUtils;
import qunar.platform.controls.TabItemHolder;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.AppPackageManager;
import qunar.platform.service.AppUpdateManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadListener;
import qunar.platform.service.DownloadState;
import qunar.platform.service.DownloadTaskItem;
import qunar.platform.service.FolderChangeListener;
import qunar.platform.service.UpdateGroup;

public class DownloadAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, DownloadListener, FolderChangeListener {
    
    private UpdateGroup items;
    private LayoutInflater inflater;
    Context context;
    /**
     * Raw map from row holder to task. Holders are reused by recycled rows and re-put on every
     * bind, so there is at most one entry per inflated row and its value is the task that row
     * currently shows.
     */
    private HashMap itemHolders = new HashMap();
    
    public DownloadAdapter(Context context, UpdateGroup data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = data;
        
        if (items != null) {
            // Sorting comes before the listener is added so that row positions already follow the
            // sorted order when the first callback arrives; with null data nothing is registered
            // and getCount reports 0.
            items.sortTasks(true);
            DownloadAppService.getInstance().addListener(this, true);
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadTaskItem item = items.getTask(position);
        if (item == null) return null;
        AppRowHolder holder;
        // A new row looks up its child views once into a holder. The same holder is set as the tag
        // of the button frame, the icon layout and the row, so onClick, onTouch and onLongClick
        // can recover it from whichever view fired.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.down_rowview, null);
            holder = new AppRowHolder(this);
            holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.app_icon_layout);
            holder.iconView = (ImageView) convertView.findViewById(R.id.tItemImage);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.app_version);
            FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.btn_update_layout);
            frameLayout.setOnClickListener(this);
            frameLayout.setTag(holder);
            holder.statusView = new TabItemHolder(context, frameLayout);
            holder.iconLayout.setTag(holder);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.app_ratingbar);
            holder.ratingBar.setNumStars(5);
            holder.ratingBar.setStepSize(0.5f);
            holder.container = (LinearLayout) convertView.findViewById(R.id.app_group_text);
            holder.titleView = (TextView) convertView.findViewById(R.id.app_group_title);
            holder.iconLayout.setOnClickListener(this);
            holder.iconLayout.setOnTouchListener(this);
            convertView.setTag(holder);
        } else {
            holder = (AppRowHolder) convertView.getTag();
        }
        // Re-putting the reused holder replaces its old task, so download callbacks reach the task
        // that is visible now and not one scrolled away.
        itemHolders.put(holder, item);
        bindItem(holder, position, item, true);
        holder.iconLayout.setLongClickable(true);
        holder.iconLayout.setOnLongClickListener(this);
        return convertView;
    }

    public void bindItem(AppRowHolder holder, int pos, DownloadTaskItem item, boolean canFlip) {
        // The subtitle is only reset when the label differs ignoring case, so a label that changes
        // only in letter case keeps its old text.
        if (!item.label.equalsIgnoreCase((String) holder.subtitleView.getText()))
            holder.subtitleView.setText(item.label);
        // The package name stored here is what onClick and onLongClick later act on.
        holder.name = item.packageName;
        
        // The bar has 5 stars in half steps, so the task rating is halved: a rating of 7 shows 3.5
        // stars.
        holder.ratingBar.setRating(item.rating / 2.0f);
        
        // bind icon
        holder.iconView.setImageBitmap(item.loadIcon(context));
        
        // bind download btn
        updateButton(holder.statusView, item);
        
        //process categoryView
        boolean groupStart = items.isGroupStart(pos);
        // The category header is only shown on the first row of a group; other rows hide it
        // entirely.
        holder.container.setVisibility(groupStart ? View.VISIBLE : View.GONE);
        holder.titleView.setText(item.title);
        
        boolean isShown = items.isShown(pos);
        holder.iconLayout.setBackgroundResource(isShown ? R.drawable.card_light_background
                : R.drawable.card_dark_background);
        // The header colour is only set when the header is visible, and it matches the card shade
        // chosen from isShown just above.
        if (groupStart) {
            holder.container.setBackgroundColor(isShown ? Color.WHITE : 0xffeeeeee);
        }
    }
    
    @Override
    public int getCount() {
        return items != null ? items.taskCount() : 0;
    }
    
    @Override
    public Object getItem(int pos) {
        return items != null ? items.getTask(pos) : null;
    }
    
    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }
    
    public void unregister() {
        AppFolderManager.getInstance().removeListener(this);
        DownloadAppService.getInstance().removeListener(this);
    }
    
    @Override
    public void onFolderChanged() {
        // Sorting again before notifying makes the rebound rows follow the new folder order.
        if (items != null) {
            items.sortTasks(true);
        }
        notifyDataSetChanged();
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        AppRowHolder holder = (AppRowHolder) view.getTag();
        
        if (id == R.id.btn_update_layout) {
            handleAction(holder.statusView, holder.name);
        } else if (id == R.id.app_icon_layout) {
            AppUtils.launchApp(context, holder.name);
        }
    }
    
    /**
     * Badge, title colour and highlight are reset first because the button may come from a
     * recycled row in another state. Init, the two failure states and Pause show the download
     * label; Ing and Waiting show pause with a progress bar and badge; OK shows install. A state
     * not listed leaves the label empty.
     */
    public void updateButton(TabItemHolder button, DownloadTaskItem task) {
        DownloadState state = task.checkDownloadState();
        String label = "";
        button.setBadgeVisible(false);
        button.setTitleColor(R.color.item_title2);
        button.setBackgroundHighlight(false);
        switch (state) {
            case Down_Init:
            case Down_NetFail:
            case Down_DiskFail:
            case Down_Pause:
                label = context.getString(R.string.text_note_download);
            break;
            case Down_Ing:
            case Down_Waiting:
                button.setTitleColor(R.color.item_download);
                button.setBadgeVisible(true);
                button.setContentWidthPercent(task.progress);
                label = context.getString(R.string.text_note_pause);
            break;
            case Down_OK:
                label = context.getString(R.string.text_note_install);
            break;
            case Down_Setuped:
                PackageInfo installedInfo = AppPackageManager.getInstance().getPackageInfo(
                        task.packageName);
                // Update is offered only when the app is installed and the task is newer: task
                // version 12 against installed 10 shows update, while missing package info shows
                // run.
                boolean isUpdate = installedInfo == null ? false
                        : task.versionCode > installedInfo.versionCode;
                label = isUpdate ? context.getString(R.string.btn_text_update) : context
                        .getString(R.string.text_note_run);
            break;
        }
        button.setTitle(label);
    }
    
    private void handleAction(TabItemHolder button, String packageName) {
        // The task is fetched fresh from the service by package name, so the action follows its
        // current state and not the row's copy.
        DownloadTaskItem taskItem = DownloadAppService.getInstance().getTask(packageName);
        if (taskItem != null) {
            DownloadState downloadState = taskItem.checkDownloadState();
            if (downloadState == DownloadState.Down_OK) {
                AppUtils.installApk(context, taskItem.savePath);
            } else if (downloadState == DownloadState.Down_Ing || downloadState == DownloadState.Down_Waiting) {
                DownloadAppService.getInstance().pauseTask(taskItem.packageName);
                // The button is redrawn at once after pausing so the row shows the new state right
                // away.
                updateButton(button, taskItem);
            } else if (downloadState == DownloadState.Down_Setuped) {
                // Unlike updateButton, this branch asks AppUpdateManager whether an update applies
                // instead of comparing version codes.
                boolean isUpdate = AppUpdateManager.getInstance().isUpdatable(taskItem);
                if (isUpdate)
                    AppUpdateManager.applyUpdateInfo(taskItem);
                else
                    AppUtils.launchApp(context, taskItem.packageName);
            } else {
                // Every other state, including the failure states, resumes the download.
                DownloadAppService.getInstance().resumeTask(taskItem.packageName);
                updateButton(button, taskItem);//下载
            }
        }
    }

    @Override
    public void NotifyDownChange(String packageName, boolean progressOnly) {
        // Only the first row holding a task with this package name, compared ignoring case, is
        // refreshed. progressOnly is not read.
        Iterator entries = itemHolders.entrySet().iterator();
        // HashMap iteration order is unspecified, so when several rows hold the same package,
        // which one is refreshed is not fixed.
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            AppRowHolder holder = (AppRowHolder) entry.getKey();
            DownloadTaskItem value = (DownloadTaskItem) entry.getValue();
            if (value.packageName.equalsIgnoreCase(packageName)) {
                updateButton(holder.statusView, value);
                holder.iconView.setImageBitmap(value.loadIcon(context));
                return;
            }
        }
    }

    /**
     * Holds the package of the most recently opened options dialog; stopTracking acts on this
     * value, so it always targets the last dialog opened.
     */
    private String packageName;
    @Override
    public boolean onLongClick(View view) {
        AppRowHolder holder = (AppRowHolder) view.getTag();
        if (holder != null) {
            showOptionsDialog(holder.name);
            // Returning true consumes the long press, so the click that would follow does not also
            // launch the app.
            return true;
        }
        return false;
    }
    
    final void stopTracking() {
        DownloadAppService.getInstance().deleteTask(packageName);
        AppFolderManager.getInstance().removeApp(packageName);
    }

    /**
     * The dialog is shown before the task is looked up and is dismissed at once if the service no
     * longer has the task. Otherwise it lists one removal option worded by state: delete install
     * file when downloaded, delete app when installed, delete item otherwise.
     */
    public void showOptionsDialog(String name){
        packageName = name;
        View sourceView = LayoutInflater.from(context).inflate(R.layout.down_option, null);
        Dialog d = new Dialog(context, R.style.praiseDialogStyle);
        d.setContentView(sourceView);
        d.show();
        
        DownloadTaskItem task = DownloadAppService.getInstance().getTask(name);
        if (task == null) {
            d.dismiss();
            return;
        }
        DownloadState state = task.checkDownloadState();
        String[] options;
        if (state == DownloadState.Down_OK){
            options = new String[] { context.getString(R.string.text_note_delete_installfile) };
        } else if (state == DownloadState.Down_Setuped){
            options = new String[] { context.getString(R.string.text_note_delete_app) };
        } else {
            options = new String[] { context.getString(R.string.text_note_delete_item) };
        }
        
        ListView lv = (ListView)sourceView.findViewById(R.id.itemsList);
        lv.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_item, R.id.item_list_title, options));
        // The item listener receives this adapter, the task and the dialog.
        lv.setOnItemClickListener(new AppActionClickListener(this, task, d));
        
        // The cancel button is looked up through the dialog, which works because the content view
        // was set above.
        View cancel = d.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new DialogDismissListener(this, d));
    }

    /**
     * The icon layout is marked selected on press and cleared on release or cancel as visual
     * feedback. Returning false leaves the event to the click and long-click handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        AppRowHolder holder = (AppRowHolder) v.getTag();
        
        if (id == R.id.app_icon_layout) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                holder.iconLayout.setSelected(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                holder.iconLayout.setSelected(false);
            }
        }
        return false;
    }
}
