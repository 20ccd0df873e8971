/*
 * Starts SelFromActivity under Robolectric and checks that the root view inflated into its content
 * is a vertical LinearLayout. It then pauses the activity and checks the value stored under
 * "session_lengths" in the preferences it reads by name.
 */
package qunar.platform.kit.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import qunar.platform.kit.R;

@RunWith(RobolectricTestRunner.class)
public class SelFromJobTest {

    @Test
    public void opensWithItsLayoutAndReportsItsSession() {
        Intent intent = new Intent().setClassName("qunar.platform.kit", SelFromActivity.class.getName());
        // setup() takes the activity through create, start and resume, so the later pause follows
        // a resume.
        ActivityController<SelFromActivity> screen = Robolectric.buildActivity(SelFromActivity.class, intent).setup();

        ViewGroup content = screen.get().findViewById(android.R.id.content);
        LinearLayout root = (LinearLayout) content.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
        // The code names its layout by number; that number must be this layout's.
        assertEquals(R.layout.selfrom_activity, 2130903063);

        screen.pause();
        String lengths = screen.get().getSharedPreferences("analytics_stand_in", 0).getString("session_lengths", "");
        // "\\d+" needs one or more digits, so the empty default (nothing stored) fails, as would
        // "-5"; "1500" passes.
        assertTrue(lengths, lengths.matches("\\d+"));
    }
}
