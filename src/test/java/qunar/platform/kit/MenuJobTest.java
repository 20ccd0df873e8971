package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import qunar.platform.controls.TabPanel;
import qunar.platform.kit.mine.FolderAppsActivity;
import qunar.platform.kit.webview.QWebActivity;
import stubs.server.StubServer;

/** J17: the options menu of the main, web and folder screens, built by MenuHelper. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest extends AppTestBase {
    static final int[] TITLES = { R.string.machinelearn, R.string.setting, R.string.checkUpdate, R.string.suggestion,
            R.string.about };

    /** Opens the screen's menu, checks its five items, and picks Settings, Feedback, About and Check update. */
    Menu checkMenu(Activity screen) {
        // The menu key: the window asks the screen to fill its options panel's menu.
        Menu menu = new RoboMenu(screen);
        assertTrue(screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        assertEquals(TITLES.length, menu.size());
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(app.getString(TITLES[i]), menu.getItem(i).getTitle().toString());
        }
        Class<?>[] opens = { SetActivity.class, FeedbackActivity.class, AboutActivity.class };
        for (int i = 0; i < opens.length; i++) {
            screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i == 0 ? 1 : i + 2));
            assertEquals(opens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(2));
        assertEquals(app.getString(R.string.checkNewIng), ShadowToast.getTextOfLatestToast());
        return menu;
    }

    /** The page moves on inside the web view, and Refresh loads the page it is on. */
    void checkRefresh(Activity screen, Menu menu, WebView web, String movedTo) {
        shadowOf(web).pushEntryToHistory(movedTo);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
        assertEquals(movedTo, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mainWebAndFolderScreensOfferTheFiveItemsAndEachDoesItsJob() throws Exception {
        MainActivity main = launch().get();
        TabPanel tabs = (TabPanel) main.findViewById(R.id.tabpanel);
        tabs.setTabByIndex(0);
        checkRefresh(main, checkMenu(main), (WebView) main.findViewById(R.id.specialWeb),
                "http://client.travel.example/app/querySpecialApp?types=&pos=zt&queryKey=x");

        AboutActivity about = openFromMenu(main, 5, AboutActivity.class);
        about.findViewById(R.id.about_weibo_item).performClick();
        QWebActivity webScreen = Robolectric.buildActivity(QWebActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = (WebView) webScreen.findViewById(R.id.web_qweb);
        checkRefresh(webScreen, checkMenu(webScreen), web, "http://weibo.cn/travelhub/page2");

        // A download from an app's page on the app's site makes its folder; the Mine tab's grid opens it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StubServer.pageUrl(StubServer.app("com.example.travel.sanya")));
        appclient(web).download_app(StubServer.downloadCommand("com.example.travel.sanya"));
        idle();
        tabs.setTabByIndex(2);
        GridView grid = (GridView) main.findViewById(R.id.folderGride);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent folder = shadowOf(app).getNextStartedActivity();
        FolderAppsActivity folderScreen = Robolectric.buildActivity(FolderAppsActivity.class, folder).setup().get();
        checkMenu(folderScreen);
    }
}
