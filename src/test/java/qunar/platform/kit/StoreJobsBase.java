package qunar.platform.kit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.RadioGroup;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import qunar.platform.kit.mine.MineFoldersView;
import qunar.platform.kit.webview.AppWebViewClient;
import qunar.platform.kit.webview.QWebActivity;
import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.AppPackageManager;
import qunar.platform.service.AppPkgReceiver;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadState;
import qunar.platform.service.DownloadTaskItem;
import stubs.server.StubServer;

/** Helpers for the store jobs: a fresh process, the host's package list, a page's bridge, the Mine tab. */
abstract class StoreJobsBase extends AppTestBase {

    static final String SANYA = "com.example.travel.sanya", HOTEL = "com.example.travel.sanyahotel";

    Application app;

    /** A new process: the app's static singletons start empty, and the data partition has room. */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String c : new String[] {"service.AppPackageManager", "service.AppFolderManager", "service.DownloadAppService",
                "service.AppUpdateManager", "service.AppUpgradeManager", "service.NotificationHelper", "service.ClientLogger",
                "service.BellsDataLoader", "service.QueryService", "service.HintManager"}) {
            setStatic("qunar.platform." + c, "instance", null);
        }
        setStatic("qunar.platform.service.AppDatabase", "database", null);
        setStatic("qunar.platform.app.ServiceBootstrap", "initialized", false);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        StubServer.clearRecords();
    }

    static void setStatic(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The host has this package installed at this version, with a launcher activity. */
    void hostInstalls(String pkg, int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = versionCode;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, f);
    }

    /** The system's package broadcast, handed to the receiver the manifest declares. */
    void packageBroadcast(String action, String pkg) {
        Intent intent = new Intent(action, android.net.Uri.parse("package:" + pkg));
        for (var r : shadowOf(app).getReceiversForIntent(new Intent(action))) {
            if (r instanceof AppPkgReceiver) r.onReceive(app, intent);
        }
        idle();
    }

    /** Starts from the launcher and waits for the installed packages the app reads at start. */
    static MainActivity launchStore() {
        MainActivity main = launch();
        await("installed packages", () -> AppPackageManager.getInstance().getInstalledPackages2() != null);
        return main;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The app's detail page in QWebActivity, as a tap on an app opens it. */
    QWebView openPage(String pkg) {
        Intent intent = new Intent().setClassName("qunar.platform.kit", QWebActivity.class.getName())
                .putExtra("Key_OpenUrl", StubServer.pageUrl(StubServer.app(pkg)));
        QWebActivity web = Robolectric.buildActivity(QWebActivity.class, intent).setup().get();
        return (QWebView) web.findViewById(R.id.web_qweb);
    }

    static QWebView.JSInterface bridge(QWebView page) {
        return (QWebView.JSInterface) shadowOf((WebView) page).getJavascriptInterface("appclient");
    }

    /** The app's page registers its button (as its onload does), then its download button; waits for the download's end. */
    QWebView download(String pkg) {
        QWebView page = openPage(pkg);
        bridge(page).softRegister(StubServer.softRegisterJson(pkg), StubServer.STATE_CALLBACK);
        bridge(page).download_app(StubServer.downloadCommand(pkg));
        idle();
        await("download of " + pkg, () -> DownloadAppService.getInstance().getTask(pkg) != null
                && DownloadAppService.getInstance().getTask(pkg).getState() == DownloadState.Down_OK
                && DownloadAppService.getInstance().countActive(true) == 0);
        return page;
    }

    /** An app downloaded earlier and now installed at this version, kept in its folder as the app records it. */
    static void keepInstalled(String pkg, int versionCode) {
        String cmd = StubServer.downloadCommand(pkg);
        DownloadTaskItem item = AppWebViewClient.buildAppItem(AppWebViewClient.parseAppProps(cmd.substring(cmd.indexOf('?') + 1)));
        item.versionCode = versionCode;
        AppFolderManager.getInstance().addApp(item, false);
        DownloadAppService.getInstance().addSetupedTask(item);
    }

    static void tab(MainActivity main, int index) {
        ((RadioGroup) main.findViewById(R.id.tab_radiogroup)).getChildAt(index).performClick();
        idle();
    }

    /** Taps the Mine tab and returns its folder view. */
    static MineFoldersView mineTab(MainActivity main) {
        tab(main, 2);
        return (MineFoldersView) main.findViewById(R.id.mine_folders_view);
    }
}
