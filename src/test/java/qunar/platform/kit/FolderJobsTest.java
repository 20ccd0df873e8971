/*
 * Robolectric tests of the Mine tab's folder grid and the folder screen that a grid cell opens.
 * The screen's rows come from downloads the tests run to the end. Older versions are installed
 * before launch, and the tests wait for the update check's answer before downloading, so badges
 * and update buttons have something to show. Cells are found by their title text (cell), and a
 * folder is opened by clicking its cell and building the started activity (openFolder);
 * DownloadJobTest uses openFolder too. holdAndLift makes a long press by keeping a touch down
 * while the main looper advances. The last test checks that rows and the shortcut prompt persist
 * through freshProcess.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import qunar.platform.kit.mine.FolderAppsActivity;
import qunar.platform.kit.mine.MineFoldersView;
import qunar.platform.service.AppUpdateManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadState;
import qunar.platform.service.UpdateGroup;

@RunWith(RobolectricTestRunner.class)
public class FolderJobsTest extends StoreTestBase {

    /**
     * This package falls in a folder of its own, so three downloads give the grid two cells.
     */
    static final String LIJIANG = "com.example.travel.lijiang";

    /** J9: the Mine tab's folders, badge, first-use overlay, tap and shortcut. */
    @Test
    public void mineTabShowsAFolderPerSearchKeyWithBadgeOverlayOpenAndShortcut() {
        installPackage(SANYA, 5);           // the stand-in has version 12 of it
        MainActivity main = launchStore();
        // The update check has to answer before the badge can show, so the test waits for it
        // before downloading.
        waitUntil("update answer", () -> AppUpdateManager.getInstance().getUpdateInfo(SANYA) != null);
        download(SANYA);
        download(HOTEL);
        download(LIJIANG);

        MineFoldersView mine = mineTab(main);
        GridView grid = (GridView) mine.findViewById(R.id.folderGride);
        assertEquals(2, grid.getAdapter().getCount());
        View sanya = cell(grid, "三亚"), lijiang = cell(grid, "丽江");
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) sanya.findViewById(R.id.imageAppIcon)).getDrawable();
        // The folder's icon is a bitmap made from a folder drawable resource, and the shadow
        // records which resource it came from.
        assertEquals(R.drawable.folder_icon_haidao, shadowOf(icon.getBitmap()).getCreatedFromResId());
        assertEquals(View.VISIBLE, sanya.findViewById(R.id.imageUpBadge).getVisibility());
        assertEquals(1, ((UpdateGroup) grid.getItemAtPosition(grid.getPositionForView(sanya))).countUpdatable());
        // The folder without updates hides its badge as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, lijiang.findViewById(R.id.imageUpBadge).getVisibility());
        assertEquals(View.VISIBLE, mine.overlayView.getVisibility());
        assertNotNull(((ImageView) mine.findViewById(R.id.imageOverlayFolderIcon)).getDrawable());
        mine.overlayView.performClick();
        assertEquals(View.GONE, mine.overlayView.getVisibility());

        sanya.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderAppsActivity.class.getName(), open.getComponent().getClassName());

        holdAndLift(sanya);                 // a long press offers the shortcut and opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popupList);
        shadowOf(menu).performItemClick(0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shortcut request is the most recent broadcast sent by the application.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("三亚", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's target carries the folder title in "START_SHORTCUT".
        assertEquals("三亚", target.getStringExtra("START_SHORTCUT"));

        // Shown once: the next visit to the tab keeps the overlay hidden.
        tab(main, 1);
        mineTab(main);
        // The same overlay view stays hidden after leaving the tab and coming back, so it is shown
        // only once.
        assertEquals(View.GONE, mine.overlayView.getVisibility());
    }

    /** J10: the folder screen's rows, grouped by type with rating, their buttons, icon, delete and shortcut dialog. */
    @Test
    public void folderScreenListsAppsByTypeAndActsOnEachRow() {
        installPackage(HOTEL, 3);           // an older hotel app is on the device
        MainActivity main = launchStore();
        // The installed hotel app is version 3. The test waits until an update for it is known.
        waitUntil("update answer", () -> AppUpdateManager.getInstance().getUpdateInfo(HOTEL) != null);
        download(HOTEL);
        download(SANYA);
        FolderAppsActivity folder = openFolder(main, "三亚");

        // The first time a folder opens, the screen asks about a shortcut and names the folder.
        // Declining leaves the screen open.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("三亚"));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("共2个应用", text(folder, R.id.textFolderCount));
        assertNotNull(((ImageView) folder.findViewById(R.id.imageAppsOverlayInfo)).getDrawable());
        View check = folder.findViewById(R.id.buttonCheck);                 // the installed hotel app is older,
        assertEquals(View.VISIBLE, check.getVisibility());
        // The newer hotel APK is already downloaded, so Check leaves its task at Down_OK and
        // starts no new download.
        check.performClick();                                               // but its newer APK is here already
        assertEquals(DownloadState.Down_OK, DownloadAppService.getInstance().getTask(HOTEL).getState());

        // The row list is the first child of the group view.
        ListView list = (ListView) ((ViewGroup) folder.findViewById(R.id.folder_list_view_group)).getChildAt(0);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("旅游攻略", text(first, R.id.app_group_title));       // type order puts the guide first
        assertEquals("酒店住宿", text(second, R.id.app_group_title));
        // The second row shows its group text, since its type differs from the first row's.
        assertEquals(View.VISIBLE, second.findViewById(R.id.app_group_text).getVisibility());
        assertEquals("三亚自由行", text(first, R.id.app_version));
        assertEquals(4.5f, ((RatingBar) first.findViewById(R.id.app_ratingbar)).getRating(), 0.01f);
        assertEquals("安装", text(first, R.id.tab_title));
        assertEquals("安装", text(second, R.id.tab_title));

        first.findViewById(R.id.btn_update_layout).performClick();
        Intent install = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The first row's button installs the downloaded APK through ACTION_VIEW on its saved
        // path.
        assertEquals(DownloadAppService.getInstance().getTask(SANYA).savePath, install.getData().getPath());
        second.findViewById(R.id.app_icon_layout).performClick();
        // The hotel package is installed, so its row's icon opens that package.
        assertEquals(HOTEL, shadowOf(folder).getNextStartedActivity().getComponent().getPackageName());

        first.findViewById(R.id.app_icon_layout).performLongClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemsList);
        assertEquals("删除安装包", options.getAdapter().getItem(0));
        String apk = DownloadAppService.getInstance().getTask(SANYA).savePath;
        // Choosing the first option removes the task and its APK file. The screen's count and
        // adapter then drop to one row.
        shadowOf(options).performItemClick(0);
        idle();
        assertNull(DownloadAppService.getInstance().getTask(SANYA));
        assertFalse(new File(apk).exists());
        assertEquals("共1个应用", text(folder, R.id.textFolderCount));
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The folder and its rows come back after a restart, and the create-shortcut hint is not offered again. */
    @Test
    public void folderComesBackAfterRestartAndItsShortcutHintShowsOnce() throws Exception {
        MainActivity main = launchStore();
        download(SANYA);
        openFolder(main, "三亚");
        // The shortcut question is declined, then the shadow is cleared so the check after restart
        // only sees dialogs from the new process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowAlertDialog.reset();

        freshProcess();
        FolderAppsActivity folder = openFolder(launchStore(), "三亚");
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();     // the client's own upgrade may ask
        // After restart the folder's shortcut question is not asked again. Another dialog may
        // still be the latest one.
        assertTrue(latest == null || !shadowOf(latest).getMessage().toString().contains("三亚"));
        ListView list = (ListView) ((ViewGroup) folder.findViewById(R.id.folder_list_view_group)).getChildAt(0);
        View row = list.getChildAt(0);
        // The row comes back with its name, type, rating and button label from saved data.
        assertEquals("三亚自由行", text(row, R.id.app_version));
        assertEquals("旅游攻略", text(row, R.id.app_group_title));
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.app_ratingbar)).getRating(), 0.01f);
        assertEquals("安装", text(row, R.id.tab_title));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void holdAndLift(View v) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second of main-looper time passes with the finger down, so the view's long-press
        // callback runs before the lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The lift keeps the down time of the press, so the view treats both events as one
        // gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    static FolderAppsActivity openFolder(MainActivity main, String title) {
        cell((GridView) mineTab(main).findViewById(R.id.folderGride), title).performClick();
        // setup() takes the activity built from the started intent through create, start and
        // resume. idle() then runs what it posted.
        FolderAppsActivity folder = Robolectric.buildActivity(FolderAppsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return folder;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View cell(GridView grid, String title) {
        // Only cells currently attached to the grid are searched, and failing to find the title
        // throws an AssertionError with the cell count.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (title.equals(((TextView) v.findViewById(R.id.textFolderTitle)).getText().toString())) return v;
        }
        throw new AssertionError("no folder " + title + " among " + grid.getChildCount());
    }
}
