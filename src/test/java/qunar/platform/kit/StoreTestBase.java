package qunar.platform.kit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import qunar.platform.controls.TabPanel;
import qunar.platform.kit.mine.MineFoldersView;
import qunar.platform.kit.webview.QWebActivity;
import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.AppPackageManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadState;
import stubs.server.StubServer;

/** The store tests' steps: the Discover page, an app's detail page and its download, the Mine tab. */
abstract class StoreTestBase extends AppTestBase {
    static final String SANYA = "com.example.travel.sanya", HOTEL = "com.example.travel.sanyahotel";

    /** Starts from the launcher and waits for the installed packages the app reads at start. */
    static MainActivity launchStore() {
        MainActivity main = launch().get();
        waitUntil("installed packages", () -> AppPackageManager.getInstance().getInstalledPackages() != null);
        return main;
    }

    /** Main screen -> Discover tab: the topic page in its QWebView. */
    static QWebView discoverPage(MainActivity main) {
        ((TabPanel) main.findViewById(R.id.tabpanel)).setTabByIndex(0);
        idle();
        return (QWebView) main.findViewById(R.id.specialWeb);
    }

    static String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page's state callback as the app calls it. */
    static String stateCall(String pkg, int state) {
        return "javascript:" + StubServer.STATE_CALLBACK + "('" + pkg + "','" + state + "')";
    }

    /** The app's detail page in QWebActivity, as a tap on an app opens it. */
    static QWebView openPage(String pkg) {
        Intent intent = new Intent().setClassName("qunar.platform.kit", QWebActivity.class.getName())
                .putExtra("Key_OpenUrl", StubServer.pageUrl(StubServer.app(pkg)));
        QWebActivity web = Robolectric.buildActivity(QWebActivity.class, intent).setup().get();
        return (QWebView) web.findViewById(R.id.web_qweb);
    }

    /**
     * The app's page registers its button (as its onload does), then its download button; waits for the
     * download's end and for the installer that it opens, as auto-setup is on by default.
     */
    static QWebView download(String pkg) {
        QWebView page = openPage(pkg);
        appclient(page).softRegister(StubServer.softRegisterJson(pkg), StubServer.STATE_CALLBACK);
        appclient(page).download_app(StubServer.downloadCommand(pkg));
        idle();
        waitUntil("download of " + pkg, () -> DownloadAppService.getInstance().getTask(pkg) != null
                && DownloadAppService.getInstance().getTask(pkg).getState() == DownloadState.Down_OK
                && DownloadAppService.getInstance().countActive(true) == 0);
        String apk = DownloadAppService.getInstance().getTask(pkg).savePath;
        waitUntil("installer of " + pkg, () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction()) && apk.equals(started.getData().getPath());
        });
        return page;
    }

    /** Taps the Mine tab and returns its folder view. */
    static MineFoldersView mineTab(MainActivity main) {
        tab(main, 2);
        return (MineFoldersView) main.findViewById(R.id.mine_folders_view);
    }
}
