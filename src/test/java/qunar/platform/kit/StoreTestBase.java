package qunar.platform.kit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import qunar.platform.controls.TabPanel;
import qunar.platform.kit.webview.QWebView;
import stubs.server.StubServer;

/** Helpers for the page-bridge and download tests: a fresh app per test, the Discover page, the host's parts. */
abstract class StoreTestBase extends AppTestBase {
    static final String SANYA = "com.example.travel.sanya", HOTEL = "com.example.travel.sanyahotel";

    /** The app keeps its services in static singletons; each test starts them anew, as a new process would. */
    @Before
    public void freshProcess() throws Exception {
        restartProcess();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    static void restartProcess() throws Exception {
        for (String c : new String[] {"DownloadAppService", "AppFolderManager", "NotificationHelper", "AppPackageManager",
                "ClientLogger", "AppUpgradeManager", "AppUpdateManager", "BellsDataLoader", "QueryService", "HintManager"}) {
            setStatic(Class.forName("qunar.platform.service." + c), "instance", null);
        }
        setStatic(Class.forName("qunar.platform.service.AppDatabase"), "database", null);
        setStatic(qunar.platform.app.ServiceBootstrap.class, "initialized", false);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, while background tasks run on their threads. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Main screen -> Discover tab: the topic page in its QWebView. */
    static QWebView discoverPage(MainActivity main) {
        ((TabPanel) main.findViewById(R.id.tabpanel)).setTabByIndex(0);
        idle();
        return (QWebView) main.findViewById(R.id.specialWeb);
    }

    static QWebView.JSInterface appclient(WebView web) {
        return (QWebView.JSInterface) shadowOf(web).getJavascriptInterface("appclient");
    }

    static String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The host installs a package with a launcher activity and tells the app as the system would. */
    static void installPackage(String pkg, int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = versionCode;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, f);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + pkg));
        shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED))
                .forEach(r -> r.onReceive(RuntimeEnvironment.getApplication(), added));
    }

    static String stateCall(String pkg, int state) {
        return "javascript:" + StubServer.STATE_CALLBACK + "('" + pkg + "','" + state + "')";
    }
}
