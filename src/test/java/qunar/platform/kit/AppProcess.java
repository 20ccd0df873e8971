package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import qunar.platform.app.DownloadManager;
import qunar.platform.app.ServiceBootstrap;

/**
 * The app's process as the tests of J13-J17 see it: fresh() forgets the static state a previous
 * process (or test) left, start() launches from the launcher and destroys the screens that finish
 * on the way, as Android does.
 */
final class AppProcess {
    static final String[] SINGLETONS = { "AppFolderManager", "AppPackageManager", "AppUpdateManager",
            "AppUpgradeManager", "BellsDataLoader", "ClientLogger", "DownloadAppService", "HintManager",
            "NotificationHelper", "QueryService" };

    /** A new process: no singleton, no started services, no pending file download. */
    static void fresh() throws Exception {
        for (String name : SINGLETONS) {
            set(Class.forName("qunar.platform.service." + name), "instance", null);
        }
        set(ServiceBootstrap.class, "initialized", false);
        set(ServiceBootstrap.class, "running", false);
        ServiceBootstrap.appVersionCode = 0;
        ServiceBootstrap.appVersionName = null;
        Field pending = DownloadManager.class.getDeclaredField("pendingUrls");
        pending.setAccessible(true);
        ((List<?>) pending.get(null)).clear();
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Launcher -> MainActivity -> QStartActivity -> main screen. */
    static ActivityController<MainActivity> start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("qunar.platform.kit", MainActivity.class.getName());
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Intent intro = shadowOf(first.get()).getNextStartedActivity();
        first.pause().stop().destroy();
        ActivityController<QStartActivity> start = Robolectric.buildActivity(QStartActivity.class, intro).setup();
        start.get().findViewById(R.id.rightbtn).performClick();
        Intent startIn = shadowOf(start.get()).getNextStartedActivity();
        start.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, startIn).setup();
    }

    /** Picks a menu item on a screen and returns the screen it opens, set up. */
    static <T extends Activity> T openFromMenu(Activity screen, int itemId, Class<T> opened) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
        }
        shadowOf(screen).clickMenuItem(itemId);
        Intent intent = app.getNextStartedActivity();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(opened, intent).setup().get();
    }

    /** Waits until the app's queued AsyncTasks have run, then runs what they posted to the main looper. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
