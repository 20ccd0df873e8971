/*
 * Drives the Search tab of MainActivity through real touches, clicks and key events, and observes
 * it through Robolectric shadows of web views, dialogs and started activities. Hot words come
 * either from bellsdata.data written by BellsDataLoader or from a bundled asset. Typing fetches
 * hints and keeps a history file. A query opens a result panel whose tabs are QWebViews, found by
 * the types their URLs query. Offline errors raise the wireless dialog only while the process is
 * in front. The static helpers search the view tree, report a load as finished, tap drawn labels
 * by scanning heights and pick out started activities.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import qunar.platform.kit.webview.QWebActivity;
import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.BellsDataLoader;

/** J2, J3, J4 and J21: the Search tab from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends AppTestBase {

    @Test
    public void hotWordsComeFromTheServiceOrTheAssetAndTapSearchesOrOpensThePage() throws Exception {
        launch();
        // The hotspot answer lands once per process, in the files of the context the loader was given.
        Field loaderContext = BellsDataLoader.class.getDeclaredField("context");
        loaderContext.setAccessible(true);
        File bellsData = ((Context) loaderContext.get(BellsDataLoader.getInstance())).getFileStreamPath("bellsdata.data");
        waitUntil("bellsdata.data", bellsData::exists);

        // The service answer is kept, the file deleted so a launch falls back to the asset's 8
        // words, then written back so the next launch shows the service's 5.
        byte[] hot = Files.readAllBytes(bellsData.toPath());
        assertTrue(bellsData.delete());
        assertEquals(8, launch().get().<ViewGroup>findViewById(R.id.bell_presenter).getChildCount());  // the asset copy
        Files.write(bellsData.toPath(), hot);

        MainActivity main = launch().get();
        ViewGroup bells = main.findViewById(R.id.bell_presenter);
        assertEquals(5, bells.getChildCount());                    // the service's 5 hot words
        View results = main.findViewById(R.id.searchResult);
        // With dx 60 the finger goes down 60 px right of where it lifts; results staying hidden
        // shows a moved touch is not a tap.
        liftOverLabel(bells, 0, 60, () -> results.getVisibility() == View.VISIBLE);   // a drag opens nothing
        assertEquals(View.INVISIBLE, results.getVisibility());
        tapLabel(bells, 0, () -> results.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("三亚", main.<TextView>findViewById(R.id.title).getText().toString());
        assertEquals(R.drawable.scenic_shanchuan,                  // scenic type 2
                shadowOf(main.findViewById(R.id.indicatorbackground).getBackground()).getCreatedFromResId());

        main.findViewById(R.id.resultLeft).performClick();        // the results' back arrow: home
        assertEquals(View.INVISIBLE, results.getVisibility());
        // A one-element array lets the lambda store the intent it finds, since a lambda captures
        // only effectively final locals.
        Intent[] page = new Intent[1];
        // The scan stops once a QWebActivity start is seen, and its intent is built into a real
        // screen below.
        tapLabel(bells, 4, () -> (page[0] = started(QWebActivity.class)) != null);   // 目的地专题, newwin
        QWebActivity web = Robolectric.buildActivity(QWebActivity.class, page[0]).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_qweb)).getLastLoadedUrl()
                .startsWith("http://client.travel.example/app/ztlist?"));
    }

    @Test
    public void inputFetchesHintsShowsAndClearsHistoryAndBackReturnsHome() throws Exception {
        MainActivity main = launch().get();
        main.findViewById(R.id.search_button).performClick();
        View input = main.findViewById(R.id.selTo);
        assertEquals(View.VISIBLE, input.getVisibility());

        EditText text = main.findViewById(R.id.search_input);
        ListView list = main.findViewById(R.id.suggestion_list);
        // One character is enough to request hints; the wait polls because the answer comes back
        // later.
        text.setText("丽");
        waitUntil("hints", () -> list.getCount() > 0);
        assertTrue(list.getAdapter().getItem(0).toString().contains("丽"));

        text.setText("丽江");
        main.findViewById(R.id.search_search).performClick();
        text.setText("");                                          // empty input: the history and its clear row
        // Two rows: the one searched word plus the clear row.
        assertEquals(2, list.getCount());
        assertEquals("丽江", list.getAdapter().getItem(0));
        File his = main.getFileStreamPath("searchHis.xml");
        assertTrue(new String(Files.readAllBytes(his.toPath()), "UTF-8").contains("丽江"));

        // Pending main-looper work runs before the list's second child, the clear row, is clicked.
        idle();
        // The clear row asks first; OK empties the list and removes the word from searchHis.xml.
        list.performItemClick(list.getChildAt(1), 1, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getCount());
        assertFalse(new String(Files.readAllBytes(his.toPath()), "UTF-8").contains("丽江"));

        // Back goes through onKeyDown so the screen's own key handling decides; from the input it
        // returns to the search home.
        back(main);
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchView).getVisibility());
    }

    @Test
    public void queryOpensResultsWhoseTabsAndSwipesLoadTheirPagesOnceAndBackLeaves() throws Exception {
        MainActivity main = launch().get();
        ListView list = main.findViewById(R.id.suggestion_list);
        search(main, "火星");                                     // no apps: the service's message is the one row
        waitUntil("no-result row", () -> list.getCount() == 1 && list.getAdapter().getItem(0).toString().contains("没有找到"));
        View results = main.findViewById(R.id.searchResult);
        finish(page(results, "1,2,3"));                           // its hidden first page loading keeps the row
        idle();
        assertEquals(1, list.getCount());
        assertEquals(View.INVISIBLE, results.getVisibility());

        search(main, " 三亚 ");                                   // searched trimmed; the answer opens the results
        QWebView first = page(results, "1,2,3");
        // The first tab starts loading before the results panel becomes visible.
        assertTrue(loading(first));                               // the first tab's page loads at once
        waitUntil("results", () -> results.getVisibility() == View.VISIBLE);
        finish(first);
        assertEquals("三亚", main.<TextView>findViewById(R.id.title).getText().toString());
        assertEquals("攻略", main.<TextView>findViewById(R.id.result_tab_0).getText().toString());
        assertEquals("工具", main.<TextView>findViewById(R.id.result_tab_4).getText().toString());
        View background = main.findViewById(R.id.indicatorbackground);
        // Polled, because the scenic background can be set after the page finishes.
        waitUntil("scenic background", () -> shadowOf(background.getBackground()).getCreatedFromResId() == R.drawable.scenic_shanchuan);

        main.findViewById(R.id.result_tab_2).performClick();
        // The third tab's page queries type 9 and is finished so it counts as loaded.
        finish(page(results, "9"));
        main.findViewById(R.id.result_tab_0).performClick();      // a loaded tab is not loaded again
        assertFalse(loading(first));

        ViewGroup gallery = main.findViewById(R.id.search_result_gallery);
        // The finger moves from x 250 to 90 in 50 ms, a fast 160 px leftward fling, which brings
        // the next tab, querying 4,6,7,8, and starts its load.
        long t = SystemClock.uptimeMillis();                      // a swipe to the left brings the next tab
        float y = gallery.getHeight() / 2f;
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 90, y, 0));
        QWebView second = page(results, "4,6,7,8");
        assertTrue(loading(second));
        finish(second);

        View panel = main.findViewById(R.id.panel);
        // Two steps give the view a downward change from 100 to 300; 500 ms of looper time lets
        // the panel's top margin move below 0.
        second.scrollTo(0, 100);
        second.scrollTo(0, 300);                                  // scrolling down hides the panel
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).topMargin < 0);
        second.scrollTo(0, 0);                                    // back at the top it comes back
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).topMargin);

        // Refresh restarts loading on the page now shown, the second tab.
        shadowOf(main).clickMenuItem(2);                          // Refresh
        assertTrue(loading(second));

        back(main);                                               // the first Back hides the first-time handle
        back(main);
        assertEquals(View.INVISIBLE, results.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchView).getVisibility());
    }

    @Test
    public void failedQueryOrPageOfflineShowsTheWirelessDialogOnlyWhileInFront() throws Exception {
        MainActivity main = launch().get();
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reports offline, and port 0 makes the query itself fail.
        shadowOf(net).setActiveNetworkInfo(null);
        withProxyPort(0, () -> {
            search(main, "丽江");
            waitUntil("wireless dialog", () -> wirelessDialog() != null);
            wirelessDialog().dismiss();

            QWebView first = page(main.findViewById(R.id.searchResult), "1,2,3");
            // -2 is WebViewClient's host lookup error; while the app is in front it raises the
            // dialog again.
            shadowOf(first).getWebViewClient().onReceivedError(first, -2, "offline", shadowOf(first).getLastLoadedUrl());
            assertNotNull(wirelessDialog());
            wirelessDialog().dismiss();

            // A single process entry with background importance makes the app look not in front,
            // so the same error now shows no dialog.
            ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(
                    "qunar.platform.kit", 1, new String[] {"qunar.platform.kit"});
            behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
            shadowOf(first).getWebViewClient().onReceivedError(first, -2, "offline", shadowOf(first).getLastLoadedUrl());
            assertNull(wirelessDialog());
        });
    }

    static AlertDialog wirelessDialog() {
        // Only a showing dialog titled wireless_title counts, so a dismissed or unrelated latest
        // dialog reads as null.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && RuntimeEnvironment.getApplication().getString(R.string.wireless_title)
                .equals(shadowOf(d).getTitle().toString()) ? d : null;
    }

    /**
     * The word is typed as given; any trimming is left to the app.
     */
    static void search(MainActivity main, String word) {
        main.findViewById(R.id.search_button).performClick();
        main.<EditText>findViewById(R.id.search_input).setText(word);
        main.findViewById(R.id.search_search).performClick();
    }

    static void back(MainActivity main) {
        // Only ACTION_DOWN is sent, straight to onKeyDown.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The result page of the tab querying these types, among the pages on screen. */
    static QWebView page(View view, String types) {
        // Depth-first in child order, returning the first match. The trailing "&" keeps types
        // "1,2" from matching a URL with "types=1,2,3&"; a view with no loaded URL never matches.
        if (view instanceof QWebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            return url != null && url.contains("types=" + types + "&") ? (QWebView) view : null;
        }
        // The instanceof test in the condition makes a leaf that is not a web view end the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            QWebView found = page(((ViewGroup) view).getChildAt(i), types);
            if (found != null) return found;
        }
        return null;
    }

    /** The page's loading animation (the waiting camel around its cancel image) is up. */
    static boolean loading(QWebView page) {
        // The cancel image's grandparent holds the loading animation, so its visibility tells
        // whether the page is loading.
        return ((View) page.getCancelImageView().getParent().getParent()).getVisibility() == View.VISIBLE;
    }

    /** The web engine reports the page fully loaded. */
    static void finish(QWebView page) {
        // A progress of 100 through the chrome client stands for the engine finishing the load.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
    }

    /** Hands the drawn label at slot i a tap, at each height down its column until the app answers. */
    static void tapLabel(ViewGroup bells, int slot, BooleanSupplier answered) {
        liftOverLabel(bells, slot, 0, answered);
    }

    /** As tapLabel, with the finger put down dx to the right of where it lifts. */
    static void liftOverLabel(ViewGroup bells, int slot, float dx, BooleanSupplier answered) {
        // x is the centre of the slot's equal-width column inside the padding: with padding 0,
        // width 500 and 5 labels, slot 0 gives 50 and slot 4 gives 450.
        float x = bells.getPaddingLeft() + (bells.getWidth() - bells.getPaddingLeft() - bells.getPaddingRight())
                * (slot + 0.5f) / bells.getChildCount();
        // Steps down 4 px at a time and stops once answered; idle() after each touch lets the
        // app's posted reaction run before the check. If nothing answers, the loop ends silently
        // at the bottom and the caller's assert fails.
        for (int y = 0; y < bells.getHeight() && !answered.getAsBoolean(); y += 4) {
            long t = SystemClock.uptimeMillis();
            bells.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + dx, y, 0));
            bells.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
            idle();
        }
    }

    /** The next activity started for the class, passing over the others the app started before. */
    static Intent started(Class<?> activity) {
        // Each intent read here is removed from the queue, including the ones skipped, so later
        // calls never see them.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(activity.getName())) return i;
        }
        return null;
    }
}
