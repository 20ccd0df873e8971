/*
 * Robolectric tests of the Discover tab's Special web page and its Interest view. The Special test
 * pushes each URL it loads onto the shadow WebView's history by hand, so Back has an earlier page
 * to return to. The Interest tests drive the view with the synthetic swipe in swipeRight. They
 * wait on icon files, toasts and the view's private handler, because the list is fetched off the
 * main thread. Tests share installed packages and files, so the Interest test removes its install
 * in a finally block.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import qunar.platform.kit.discover.InterestView;
import qunar.platform.kit.webview.QWebActivity;
import qunar.platform.kit.webview.QWebView;

/** J5 and J6: the Discover tab's Special and Interest pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest extends AppTestBase {

    @Test
    public void specialPageLoadsGoesBackInsideRefreshesAndItsCancelReturnsToSearch() throws Exception {
        MainActivity main = launch().get();
        tab(main.findViewById(R.id.tabpanel), 0);                 // Discover opens on Special
        QWebView special = main.findViewById(R.id.specialWeb);
        // The cast selects the WebView overload of shadowOf, which provides getLastLoadedUrl.
        String ztlist = shadowOf((WebView) special).getLastLoadedUrl();
        assertTrue(ztlist.startsWith("http://client.travel.example/app/ztlist?"));

        shadowOf(special).pushEntryToHistory(ztlist);             // the engine keeps the pages it showed
        shadowOf(special).getWebViewClient().shouldOverrideUrlLoading(special,
                "http://client.travel.example/app/querySpecialApp?types=&pos=zt&queryKey=%E4%B8%89%E4%BA%9A");
        String topic = shadowOf((WebView) special).getLastLoadedUrl();
        shadowOf(special).pushEntryToHistory(topic);
        shadowOf(main).clickMenuItem(2);                          // Refresh reloads the topic
        assertEquals(topic, shadowOf((WebView) special).getLastLoadedUrl());
        // The history holds the list, then the topic on top, so one Back returns to the list and
        // stays on Discover.
        SearchJobsTest.back(main);                                // and Back still steps back to the list
        assertEquals(ztlist, special.getUrl());
        assertEquals(R.string.tab_discover_title, main.currentTab);

        // The page's cancel image leaves Discover for the Search tab and shows its frame.
        special.getCancelImageView().performClick();
        assertEquals(R.string.tab_search_title, main.currentTab);
        assertEquals(View.VISIBLE, main.searchFrame.getVisibility());
    }

    @Test
    public void interestSwipeShowsTheNextAppNotInstalledAndATapOpensItsPage() throws Exception {
        MainActivity main = launch().get();
        // With the list's first package installed, the first swipe is expected to show the list's
        // next app, which is not installed.
        installPackage("com.example.travel.sanya", 12);   // the list's first app
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.travel.sanya");
        try {
            tab(main.findViewById(R.id.tabpanel), 0);
            tab(main.findViewById(R.id.discoverTabPanel), 1);
            View interest = main.findViewById(R.id.interestView);
            TextView name = main.findViewById(R.id.intrest_view_title);
            ImageButton icon = main.findViewById(R.id.intrest_view_image);

            swipeRight(interest);                                 // before the list came: the app waits for it
            // The wait ends when the files directory holds at least five icon files with the
            // prefix. Files still ending in ".tmp" are left out of the count.
            waitUntil("the list and the catalogue's 5 icons", () -> main.getFilesDir()
                    .list((dir, f) -> f.startsWith("qlamp_icon_") && !f.endsWith(".tmp")).length >= 5);
            // The short sleep and idle() let results posted from the background reach the main
            // thread before the view is read.
            Thread.sleep(200);
            idle();
            assertEquals("三亚酒店通", name.getText().toString());
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertNotNull(icon.getDrawable());

            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);     // the picture has slid in
            swipeRight(interest);                                 // a swipe across its row shows the next app
            // The swipe only changes the shown app, so no page has been started yet.
            assertNull(SearchJobsTest.started(QWebActivity.class));
            assertEquals("丽江古城导览", name.getText().toString());
            icon.performClick();
            // A tap on the icon opens the shown app's detail page in a QWebActivity, with the URL
            // passed as the "Key_OpenUrl" extra.
            Intent page = SearchJobsTest.started(QWebActivity.class);
            assertEquals("http://client.travel.example/app/detail?pkgName=com.example.travel.lijiang",
                    page.getStringExtra("Key_OpenUrl"));
        } finally {                                               // later tests find it not installed
            // The removal broadcast is handled after about two seconds of main-looper time, so the
            // looper is advanced three seconds.
            packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.travel.sanya");
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);     // the app takes removals after 2 s
        }
    }

    @Test
    public void interestToastsByCauseWhenTheListCannotBeFetched() throws Exception {
        ActivityController<MainActivity> screen = launch();
        MainActivity main = screen.get();
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = net.getActiveNetworkInfo();
        // Proxy port 0 makes the fetch fail to connect. With a network present, the cause reported
        // is an I/O error.
        withProxyPort(0, () -> {
            tab(main.findViewById(R.id.tabpanel), 0);
            tab(main.findViewById(R.id.discoverTabPanel), 1);
            View interest = main.findViewById(R.id.interestView);
            // With no active network the list fetch reports no network, and a different toast from
            // the I/O case is shown.
            shadowOf(net).setActiveNetworkInfo(null);
            swipeRight(interest);
            waitUntil("no-network toast", () -> ShadowToast.showedToast(main.getString(R.string.download_error_nonet)));

            // The network info saved before the block is put back, so the second swipe reaches the
            // connection attempt.
            shadowOf(net).setActiveNetworkInfo(wifi);
            swipeRight(interest);
            waitUntil("I/O error toast", () -> ShadowToast.showedToast(main.getString(R.string.download_error_ioerror)));
        });

        // Leaving the app ends the Interest view's 5 s timer: no tick reaches the view afterwards.
        Field ticks = InterestView.class.getDeclaredField("handler");
        // The view's private handler is read by reflection and held on to before the activity is
        // destroyed. The view's own fields can't show its timer.
        ticks.setAccessible(true);
        Handler handler = (Handler) ticks.get(main.findViewById(R.id.interestView));
        screen.pause().stop().destroy();
        idle();
        // Sleeping 5.2 s covers one full 5 s period, so a timer still running would have message 1
        // queued.
        Thread.sleep(5200);
        assertFalse(handler.hasMessages(1));
    }

    /**
     * A rightward stroke across the middle of the view: down at x=40, move to 140 after 30 ms, up
     * at 200 after 60 ms. All three events share the down time t.
     */
    static void swipeRight(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 140, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, y, 0));
    }
}
