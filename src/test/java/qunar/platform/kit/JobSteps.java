package qunar.platform.kit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import qunar.platform.app.ServiceBootstrap;
import qunar.platform.service.ClientLogger;

/** Small steps shared by this developer's job tests. */
final class JobSteps {
    private JobSteps() {
    }

    /**
     * Leaves the app's static singletons as a new process would find them, as far as the jobs here
     * need: ServiceBootstrap stopped (what the last exit does; its stopService is not this run's)
     * and no ClientLogger yet.
     */
    static void freshProcess() throws Exception {
        ServiceBootstrap.stop();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
        }
        Field logger = ClientLogger.class.getDeclaredField("instance");
        logger.setAccessible(true);
        logger.set(null, null);
    }

    /** AppTestBase.launch(), keeping the main screen's controller so the test can leave the app. */
    static ActivityController<MainActivity> launchMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("qunar.platform.kit", MainActivity.class.getName());
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        QStartActivity start = Robolectric.buildActivity(QStartActivity.class, intro).setup().get();
        start.findViewById(R.id.rightbtn).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    /** Waits up to 10 s for work on other threads, running the main looper meanwhile. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** One press of the Back key, down then up, as the window delivers it. */
    static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
