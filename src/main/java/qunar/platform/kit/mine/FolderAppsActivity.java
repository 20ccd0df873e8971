/*
 * Screen for one app folder. onCreate reads a folder id from the launching intent, looks the
 * folder up in AppFolderManager, fills the header views, adds a DownloadAdapter-backed list below
 * them and may offer a home-screen shortcut. The activity registers with AppFolderManager so that
 * folder changes refresh both the adapter and the header; onDestroy unregisters it, calls the
 * list's refresh and recycles the folder bitmap. A first-use overlay is sized on window focus,
 * because it needs the logo's measured height, and Back or a tap hides it. Many paths guard for a
 * null folder, which occurs when the id matches no folder.
 */
package qunar.platform.kit.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import qunar.platform.app.AppUtils;
import qunar.platform.app.MenuHelper;
import qunar.platform.app.ShortcutHelper;
import qunar.platform.kit.R;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.AppUpdateManager;
import qunar.platform.service.DownloadTaskItem;
import qunar.platform.service.FolderChangeListener;
import qunar.platform.service.SettingsPrefs;
import qunar.platform.service.UpdateGroup;

public class FolderAppsActivity extends Activity implements View.OnClickListener,
        FolderChangeListener {
    private View overlayView;

    private LcAppsList appList;

    private DownloadAdapter appAdapter;

    /**
     * Null when the intent's id matches no folder; CreateShortcutDialogListener also reads this
     * field.
     */
    UpdateGroup folder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_apps);
        // Must run before the adapter is built, since DownloadAdapter receives the folder loaded
        // here.
        loadFolderFromIntent();

        appList = new LcAppsList(this);
        appAdapter = new DownloadAdapter(this, folder);
        appList.setListAdapter(appAdapter);
        appList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout layout = (LinearLayout) findViewById(R.id.folder_list_view_group);
        layout.addView(appList);
        // bindViews depends on folder being loaded; onFolderChanged calls it again later.
        bindViews();
        showSetupDialog();
        // Paired with removeListener in onDestroy; onFolderChanged only fires while this
        // registration holds.
        AppFolderManager.getInstance().addListener(this);
    }

    private void loadFolderFromIntent() {

        Intent data = getIntent();
        if (data != null) {
            // A missing extra yields id 0, which is looked up like any other id.
            int folderId = data.getIntExtra("Key_OpenFolderID", 0);
            String folderName = data.getStringExtra("Key_OpenFolderName");

            folder = AppFolderManager.getInstance().findFolderById(folderId);

            TextView title = (TextView) findViewById(R.id.textFolderTitle);
            if (folder != null) {
                title.setText(folder.title);
                // onDestroy calls recycleBitmap on this same folder, and bindViews reads getBitmap
                // for the logo.
                folder.reloadBitmap();
            } else {
                title.setText(folderName);
            }

            TextView subTitle = (TextView) findViewById(R.id.textFolderSubTitle);
            if (folder != null) {
                subTitle.setText(folder.category);
            } else {
                subTitle.setText("");
            }

            ImageView logo = (ImageView) findViewById(R.id.imagelogo);
            // The logo is capped at the screen's width and height.
            int height = AppUtils.getScreenHeight();
            logo.setMaxWidth(AppUtils.getScreenWidth());
            logo.setMaxHeight(height);
        }

    }

    protected void updateOverlay() {
        // overlayView is assigned here on each focus gain, not in onCreate; onKeyDown and onClick
        // read it.
        overlayView = this.findViewById(R.id.container_overlay);

        Context app = this.getApplicationContext();
        if (SettingsPrefs.isFirstUseAppList(app)) {
            ImageView info = (ImageView) this
                    .findViewById(R.id.imageAppsOverlayInfo);
            ImageView logo = (ImageView) this.findViewById(R.id.imagelogo);
            ViewGroup.LayoutParams params = info.getLayoutParams();
            // Info image height is the logo's laid-out height plus 44dp in pixels. For example, a
            // 300px logo on a density-2.0 screen gives 300 + 88 = 388px. The logo height is only
            // known after layout, which is why this runs from onWindowFocusChanged.
            int height = logo.getHeight()
                    + (int) (TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 44,
                            getResources().getDisplayMetrics()));
            params.height = height;
            info.setLayoutParams(params);
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }

        // Cleared on every call, so the overlay appears only on the first focus gain after first
        // use.
        SettingsPrefs.clearFirstUseAppList(app);
    }

    protected void bindViews() {
        TextView countTextView = (TextView) findViewById(R.id.textFolderCount);
        // Falls back to 0 when no folder was found.
        int upCount = 0;
        if (folder != null) {
            upCount = folder.taskCount();
        }
        countTextView.setText(getString(R.string.text_folder_app_count, upCount));
        Button checkButton = (Button) findViewById(R.id.buttonCheck);

        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        if (folder == null || !folder.hasUpdatable()) {
            checkButton.setVisibility(View.INVISIBLE);
        } else {
            checkButton.setVisibility(View.VISIBLE);
        }

        checkButton.setOnClickListener(this);

        ImageView logo = (ImageView) findViewById(R.id.imagelogo);
        if (folder != null) {
            Bitmap bm = folder.getBitmap();
            if (bm != null) {
                logo.setImageBitmap(bm);
            }
        }
        View overlay = findViewById(R.id.container_overlay);
        overlay.setOnClickListener(this);

        TextView version = (TextView) findViewById(R.id.versionView);
        // Stroke width 2 with FILL_AND_STROKE and fake bold thickens the version text's glyphs.
        TextPaint tp = version.getPaint();
        tp.setStrokeWidth(2);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setFakeBoldText(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            updateOverlay();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press only hides a visible overlay and returns false without calling
        // super, so the activity stays open; the next Back press proceeds normally.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Offers a home-screen shortcut only for an existing, enabled folder that has no shortcut with
     * its title. clearShortcutHint runs before the dialog, whichever button is chosen.
     */
    protected void showSetupDialog() {
        if (folder != null
                && !ShortcutHelper.hasShortcut(this, folder.title)
                && folder.isEnabled()) {
            AppFolderManager.getInstance().clearShortcutHint(folder);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.text_setup_hint, folder.title));
            builder.setTitle(R.string.text_setup_title);
            builder.setPositiveButton(R.string.text_setup_create,
                    new CreateShortcutDialogListener(this));
            builder.setNegativeButton(R.string.text_setup_check, new ActivityDismissListener(this));

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        if (folder != null) {
            // Tasks are re-sorted each time the activity resumes, before super.onResume.
            folder.sortTasks(true);
        }
        super.onResume();
        com.umeng.a.SessionAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.SessionAnalytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        AppFolderManager.getInstance().removeListener(this);
        // refresh calls the DownloadAdapter's unregister through the list.
        appList.refresh();
        if (folder != null) {
            folder.recycleBitmap();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonCheck) {
            if (folder != null) {
                // getTasks is cast to a list of DownloadTaskItem, and each item gets
                // applyUpdateInfo.
                for (DownloadTaskItem app : (ArrayList<DownloadTaskItem>) folder.getTasks()) {
                    AppUpdateManager.applyUpdateInfo(app);
                }
            }

        } else if (view.getId() == R.id.container_overlay) {
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFolderChanged() {
        // The adapter updates first, then the header count, check button and logo are bound again.
        appAdapter.onFolderChanged();
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu building and item handling are both delegated to MenuHelper.
        return MenuHelper.createMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onMenuItemSelected(this, item);
    }
}
