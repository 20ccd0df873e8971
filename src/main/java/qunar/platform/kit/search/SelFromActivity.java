/*
 * Activity that shows the selfrom_activity layout and reports each resume and pause to
 * SessionAnalytics, so those calls are always paired with the activity's lifecycle.
 */
package qunar.platform.kit.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import qunar.platform.kit.R;

public class SelFromActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selfrom_activity);
        Intent intent = getIntent();
        if (intent != null) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each analytics call comes after the matching super call.
        com.umeng.a.SessionAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.SessionAnalytics.onPause(this);
    }

}
