/*
 * Drives a cold start through Robolectric. A launcher intent makes MainActivity close itself and
 * start QStartActivity. On the first run the intro shows its hint, and a button sends a "StartIn"
 * intent. On a later run the hint is gone, and a button press stops the one-second timer from
 * starting a second screen. The captured "StartIn" intent is then fed back to MainActivity, which
 * stays open on the search tab.
 */
package qunar.platform.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherGoesThroughIntroToMainScreenWithSearchSelected() throws Exception {
        // The main action and launcher category make MainActivity see a plain home-screen launch
        // rather than the "StartIn" return handled at the end.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("qunar.platform.kit", MainActivity.class.getName());
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // On a launcher start MainActivity only forwards to the intro and finishes.
        assertTrue(first.isFinishing());
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(QStartActivity.class.getName(), intro.getComponent().getClassName());

        QStartActivity start = Robolectric.buildActivity(QStartActivity.class, intro).setup().get();
        // First run: the newbie hint shows, and a button skips to the main screen.
        assertEquals(View.VISIBLE, start.findViewById(R.id.hint_layout).getVisibility());
        start.findViewById(R.id.leftbtn).performClick();
        Intent startIn = shadowOf(start).getNextStartedActivity();
        assertEquals("StartIn", startIn.getType());

        // A later start: the intro goes on by itself after a second, unless a button skips it first.
        QStartActivity again = Robolectric.buildActivity(QStartActivity.class, intro).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.hint_layout).getVisibility());
        again.findViewById(R.id.rightbtn).performClick();
        assertEquals("StartIn", shadowOf(again).getNextStartedActivity().getType());
        // Real sleep past the one-second delay, then idle() runs what was posted; the null start
        // proves the rightbtn press cancelled the pending timer start, so the main screen is not
        // opened twice.
        Thread.sleep(1300);
        idle();
        assertNull(shadowOf(again).getNextStartedActivity());

        // The intent taken from the first intro's skip is reused here, so MainActivity receives
        // the "StartIn" type and stays.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startIn).setup().get();
        assertEquals(R.string.tab_search_title, main.currentTab);
        assertEquals(View.VISIBLE, main.searchFrame.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabpanel).getVisibility());
    }
}
