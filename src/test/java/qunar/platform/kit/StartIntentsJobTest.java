/*
 * Checks how MainActivity routes the intents it is built with and, in the second test, those
 * delivered to it while open. A folder's download notification opens FolderAppsActivity for that
 * folder, and a failed-upgrade notification shows the upgrade dialog. A shortcut title picks a
 * folder, the Discover tab or a search. The helpers build each intent as the app's own code does,
 * and earlierRunWithFolder runs first in both tests so the folder exists and update.data has been
 * fetched.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import qunar.platform.app.ShortcutHelper;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.DownloadTaskItem;

@RunWith(RobolectricTestRunner.class)
public class StartIntentsJobTest extends AppTestBase {
    /**
     * Serves both as the folder's name and as a shortcut title, so a shortcut can name the folder.
     */
    static final String FOLDER = "三亚";

    /** The intent of a folder's download notification, as NotificationHelper builds it. */
    static Intent notifyIntent(String startAction, String folder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The START_NOTIFY type with a startAction extra marks a notification start; open_folder
        // and update_error are the two actions used here.
        intent.setAction(Intent.ACTION_MAIN).setType("START_NOTIFY").putExtra("startAction", startAction);
        // The update_error intent passes a null folder and so carries no START_NOTIFY extra.
        return folder == null ? intent : intent.putExtra("START_NOTIFY", folder);
    }

    /** The intent of a home-screen shortcut, taken from the launcher broadcast ShortcutHelper sends. */
    static Intent shortcutIntent(String title) {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutHelper.createShortcut(app, title, null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // createShortcut sends a broadcast, so the last one recorded is this shortcut's; its
        // EXTRA_SHORTCUT_INTENT is the intent the launcher would start.
        return sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    /** An earlier run: the app launched (update.data fetched) and a download made the folder. */
    static void earlierRunWithFolder() throws Exception {
        ActivityController<MainActivity> run = launch();
        DownloadTaskItem item = new DownloadTaskItem();
        item.packageName = "com.example.travel.sanya";
        item.folderName = FOLDER;
        item.folderIcon = "folder_icon_haidao";
        AppFolderManager.getInstance().addApp(item, false);
        // Waits for update.data to appear in the app's files directory before this run is closed.
        waitUntil("update.data", () -> RuntimeEnvironment.getApplication().getFileStreamPath("update.data").exists());
        run.pause().stop().destroy();
    }

    static String upgradeDialogButton() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Fails unless the latest dialog is showing, then gives its positive button's text for
        // comparison with a string resource.
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    @Test
    public void notificationAndShortcutStartTheAppOnTheirTarget() throws Exception {
        earlierRunWithFolder();

        // The folder's download notification opens the folder screen over the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, notifyIntent("open_folder", FOLDER)).setup().get();
        // The folder screen's start is read from this new MainActivity's own queue.
        Intent folder = shadowOf(main).getNextStartedActivity();
        assertEquals("qunar.platform.kit.mine.FolderAppsActivity", folder.getComponent().getClassName());
        assertEquals(FOLDER, folder.getStringExtra("Key_OpenFolderName"));
        // Opening the folder leaves the main screen on its Search tab.
        assertEquals(R.string.tab_search_title, main.currentTab);

        // The failed-upgrade notification shows the upgrade dialog, offering to download again.
        Robolectric.buildActivity(MainActivity.class, notifyIntent("update_error", null)).setup();
        assertEquals(main.getString(R.string.Service_Infinstall), upgradeDialogButton());

        // A shortcut named as the Discover tab selects it.
        main = Robolectric.buildActivity(MainActivity.class, shortcutIntent(main.getString(R.string.tab_discover_title))).setup().get();
        assertEquals(R.string.tab_discover_title, main.currentTab);
        // The Discover view is shown only once that tab is selected.
        assertEquals(View.VISIBLE, main.discoverView.getVisibility());
    }

    @Test
    public void intentsToTheOpenMainScreenDoTheSame() throws Exception {
        earlierRunWithFolder();
        MainActivity main = launch().get();

        // onNewIntent is called directly on the open screen, with no new activity built.
        main.onNewIntent(shortcutIntent(FOLDER));
        Intent folder = shadowOf(main).getNextStartedActivity();
        assertEquals("qunar.platform.kit.mine.FolderAppsActivity", folder.getComponent().getClassName());
        assertEquals(FOLDER, folder.getStringExtra("Key_OpenFolderName"));

        main.onNewIntent(shortcutIntent(main.getString(R.string.tab_discover_title)));
        assertEquals(R.string.tab_discover_title, main.currentTab);

        // Any other word goes back to the Search tab and searches it.
        main.onNewIntent(shortcutIntent("海边"));
        assertEquals(R.string.tab_search_title, main.currentTab);
        View results = main.findViewById(R.id.searchResult);
        assertEquals(View.VISIBLE, results.getVisibility());
        // The results show the shortcut's title as their heading.
        assertEquals("海边", ((TextView) results.findViewById(R.id.title)).getText().toString());

        main.onNewIntent(notifyIntent("update_error", null));
        assertEquals(main.getString(R.string.Service_Infinstall), upgradeDialogButton());
    }
}
