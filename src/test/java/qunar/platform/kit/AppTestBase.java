package qunar.platform.kit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import stubs.server.StubServer;

/**
 * Starts the stand-in server once and points the JVM's proxy setting at it, as the README's start
 * does; the app's own URLs stay as they are.
 */
public abstract class AppTestBase {
    static HttpServer server;

    static {
        try {
            server = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StubServer.port(server)));
    }

    /** Runs what the main looper has queued, for up to the given time, as the app's UI thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity through QStartActivity as the launcher does, and returns the main screen. */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("qunar.platform.kit", MainActivity.class.getName());
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        QStartActivity start = Robolectric.buildActivity(QStartActivity.class, intro).setup().get();
        start.findViewById(R.id.rightbtn).performClick();
        Intent startIn = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, startIn).setup().get();
    }
}
