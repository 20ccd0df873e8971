package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import qunar.platform.app.DeviceInfo;
import qunar.platform.app.DownloadManager;
import qunar.platform.app.ServiceBootstrap;
import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.AppDatabase;
import qunar.platform.service.AppPackageManager;
import qunar.platform.service.AppPkgReceiver;
import stubs.server.StubServer;

/**
 * Starts the stand-in server once and points the JVM's proxy setting at it, as the README's start
 * does; the app's own URLs stay as they are. Each test starts as a new process of the app would.
 */
public abstract class AppTestBase {
    static HttpServer server;
    static final String[] SINGLETONS = { "AppFolderManager", "AppPackageManager", "AppUpdateManager",
            "AppUpgradeManager", "BellsDataLoader", "ClientLogger", "DownloadAppService", "HintManager",
            "NotificationHelper", "QueryService" };

    static {
        try {
            server = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StubServer.port(server)));
    }

    final Application app = RuntimeEnvironment.getApplication();

    /** The app keeps its state in statics, which the tests share: each test starts from a new process. */
    @Before
    public void newProcess() throws Exception {
        freshProcess();
        StubServer.clearRecords();
    }

    /**
     * A new process: no singleton, database, started services, pending file download or package
     * change, no cached device info; and the data partition has room.
     */
    static void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            setStatic(Class.forName("qunar.platform.service." + name), "instance", null);
        }
        setStatic(AppDatabase.class, "database", null);
        setStatic(ServiceBootstrap.class, "initialized", false);
        setStatic(ServiceBootstrap.class, "running", false);
        ServiceBootstrap.appVersionCode = 0;
        ServiceBootstrap.appVersionName = null;
        ServiceBootstrap.context = null;
        setStatic(DeviceInfo.class, "cachedJson", null);
        setStatic(DeviceInfo.class, "cachedQuery", null);
        setStatic(DownloadManager.class, "pendingUrls", Collections.synchronizedList(new ArrayList<>()));
        setStatic(AppPkgReceiver.class, "pendingChanges", new HashMap<>());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
        }
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Steps that may throw, run by withProxyPort. */
    interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs the steps with the proxy setting pointed at another port, then back at the stand-in; port 0
     * stands for a closed port, the stand-in out of reach.
     */
    static void withProxyPort(int port, Steps steps) throws Exception {
        String standIn = System.getProperty("http.proxyPort");
        if (port == 0) {
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", standIn);
        }
    }

    /** Runs what the main looper has queued, as the app's UI thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    static void waitUntil(String what, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Launcher -> MainActivity -> QStartActivity -> main screen, destroying the screens that finish
     * on the way as Android does (one that finishes in onCreate gets only onDestroy); returns the
     * main screen's controller.
     */
    static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("qunar.platform.kit", MainActivity.class.getName());
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launcher).create();
        Intent intro = shadowOf(first.get()).getNextStartedActivity();
        first.destroy();
        ActivityController<QStartActivity> start = Robolectric.buildActivity(QStartActivity.class, intro).setup();
        start.get().findViewById(R.id.rightbtn).performClick();
        Intent startIn = shadowOf(start.get()).getNextStartedActivity();
        start.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, startIn).setup();
    }

    /** Picks a menu item on a screen and returns the screen it opens, set up. */
    static <T extends Activity> T openFromMenu(Activity screen, int itemId, Class<T> opened) {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        while (shadowApp.getNextStartedActivity() != null) {
        }
        shadowOf(screen).clickMenuItem(itemId);
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(opened, intent).setup().get();
    }

    /** Taps the main screen's tab at this index. */
    static void tab(MainActivity main, int index) {
        tab(main.findViewById(R.id.tabpanel), index);
        idle();
    }

    /** Taps the tab button at this index of a tab panel. */
    static void tab(View panel, int index) {
        ((RadioGroup) panel.findViewById(R.id.tab_radiogroup)).getChildAt(index).performClick();
    }

    /** The MD5 of a file, in hex as the stand-in gives it. */
    static String md5(String path) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(path))));
    }

    /** The `appclient` object a page's script calls the app through. */
    static QWebView.JSInterface appclient(WebView web) {
        return (QWebView.JSInterface) shadowOf(web).getJavascriptInterface("appclient");
    }

    /** The host has this package installed at this version, with a launcher activity. */
    static void installPackage(String pkg, int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = versionCode;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, f);
    }

    /**
     * The system's package broadcast, handed to the receiver the manifest declares, once the app
     * has read its list of installed packages.
     */
    static void packageBroadcast(String action, String pkg) {
        waitUntil("installed packages", () -> AppPackageManager.getInstance().getInstalledPackages() != null);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        shadowOf(app).getReceiversForIntent(new Intent(action)).forEach(r -> r.onReceive(app, intent));
        idle();
    }
}
