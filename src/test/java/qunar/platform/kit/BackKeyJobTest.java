package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.DownloadTaskItem;

@RunWith(RobolectricTestRunner.class)
public class BackKeyJobTest extends AppTestBase {

    /** One press of the Back key, down then up, as the window delivers it. */
    static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backOnSearchExitsOnlyWhenPressedTwiceWithinThreeSeconds() {
        MainActivity main = launch().get();

        pressBack(main);
        assertEquals(main.getString(R.string.back_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // More than 3 s later the press only warns again.
        main.lastBackPressTime -= 3500;
        pressBack(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheOtherViewsStepsBackThereBeforeGoingToSearch() {
        MainActivity main = launch().get();

        // Search input: Back returns to the Search home, without the exit warning.
        main.findViewById(R.id.search_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.selTo).getVisibility());
        pressBack(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchView).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // Discover: Back goes back in the Special page first (the engine's history is the host's).
        tab(main, 0);
        QWebView special = (QWebView) main.findViewById(R.id.specialWeb);
        String topics = special.getUrl();
        shadowOf(special).pushEntryToHistory(topics);
        shadowOf(special).pushEntryToHistory("http://client.travel.example/app/querySpecialApp?types=&pos=zt&queryKey=x");
        pressBack(main);
        assertEquals(R.string.tab_discover_title, main.currentTab);
        assertEquals(topics, special.getUrl());
        pressBack(main);
        assertEquals(R.string.tab_search_title, main.currentTab);

        // Mine: the first-use overlay (shown when there is a folder) is hidden first.
        DownloadTaskItem item = new DownloadTaskItem();
        item.packageName = "com.example.travel.sanya";
        item.folderName = "三亚";
        AppFolderManager.getInstance().addApp(item, false);
        tab(main, 2);
        assertEquals(View.VISIBLE, main.mineFoldersView.overlayView.getVisibility());
        pressBack(main);
        assertEquals(View.GONE, main.mineFoldersView.overlayView.getVisibility());
        assertEquals(R.string.tab_mine_title, main.currentTab);
        pressBack(main);
        assertEquals(R.string.tab_search_title, main.currentTab);

        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }
}
