/*
 * Checks that QService follows the main screen: it starts when the screen opens and stops when the
 * screen is destroyed. A download still running at exit holds that stop until the download has
 * ended and the screen exits again. Both tests read Robolectric's queues of started and stopped
 * services, so mainScreenStart must come right after launch to consume the launcher's entries
 * first.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioGroup;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.QService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobTest extends AppTestBase {

    /**
     * Pops one entry from the app's queue of stopped services and gives its class name, or null
     * when the queue is empty; since each call consumes an entry, null means no stop since the
     * previous read.
     */
    static String nextStopped(Application app) {
        Intent stopped = shadowOf(app).getNextStoppedService();
        return stopped == null ? null : stopped.getComponent().getClassName();
    }

    /** The launcher's screen finishes in onCreate and its onDestroy stops QService; the main screen starts it again. */
    static Intent mainScreenStart(Application app) {
        assertEquals(QService.class.getName(), nextStopped(app));
        // Drops the launcher screen's start so that the next entry returned is the main screen's.
        shadowOf(app).getNextStartedService();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void qServiceRunsWithTheAppAndStopsOnExit() throws Exception {
        ActivityController<MainActivity> main = launch();
        assertEquals(QService.class.getName(), mainScreenStart(app).getComponent().getClassName());
        assertNull(nextStopped(app));

        main.pause().stop().destroy();
        assertEquals(QService.class.getName(), nextStopped(app));
    }

    @Test
    public void aDownloadActiveAtExitKeepsQServiceUntilItEnds() throws Exception {
        ActivityController<MainActivity> main = launch();
        // A QService is really created from the main screen's start intent so it runs during the
        // download; it is destroyed at the end.
        ServiceController<QService> service = Robolectric.buildService(QService.class, mainScreenStart(app)).create();
        ((RadioGroup) main.get().findViewById(R.id.tab_radiogroup)).getChildAt(0).performClick();
        QWebView page = (QWebView) main.get().findViewById(R.id.specialWeb);
        QWebView.JSInterface bridge = appclient(page);

        // The network stalls (a port that never answers) while a page's download runs.
        String port = System.getProperty("http.proxyPort");
        // Port 0 binds any free loopback port; nothing ever accepts on it, so a proxied request
        // gets no reply and the download stays active until try-with-resources closes the socket.
        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            bridge.download_app(StubServer.downloadCommand("com.example.travel.sanya"));
            idle();
            assertEquals(1, DownloadAppService.getInstance().countActive(true));

            // Exiting with one active download must leave QService running.
            main.pause().stop().destroy();
            assertNull(nextStopped(app));
            main = launch();                                      // the user comes back while it runs
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        // Closing the port fails the download; QService runs on while the app is open, and stops on exit.
        waitUntil("download end", () -> DownloadAppService.getInstance().countActive(true) == 0);
        // Runs the main-looper work that follows the download's end before checking that it caused
        // no stop.
        idle();
        assertNull(nextStopped(app));
        main.pause().stop().destroy();
        assertEquals(QService.class.getName(), nextStopped(app));
        service.destroy();
    }
}
