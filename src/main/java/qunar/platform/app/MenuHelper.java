/*
 * Builds the options menu and handles selections; item IDs 2 to 6 link the two methods. IDs 3, 4
 * and 5 open settings, feedback and about activities in the kit package by explicit component. ID
 * 6 starts an update check when the network is up and shows an error toast otherwise. ID 2 has no
 * case, so selecting it does nothing.
 */
package qunar.platform.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import qunar.platform.kit.R;
import qunar.platform.service.AppUpgradeManager;

public class MenuHelper {
    public static boolean createMenu(Menu menu) {
        // The arguments are group, item ID, sort order and title, in that order.
        menu.add(0, 2, 1, R.string.machinelearn).setIcon(R.drawable.menu_machinelearning);
        menu.add(0, 3, 2, R.string.setting).setIcon(R.drawable.menu_setting);
        menu.add(0, 6, 3, R.string.checkUpdate).setIcon(R.drawable.menu_update);
        menu.add(0, 4, 4, R.string.suggestion).setIcon(R.drawable.menu_suggestion);
        menu.add(0, 5, 5, R.string.about).setIcon(R.drawable.menu_about);
        return true;
    }

    public static boolean onMenuItemSelected(Context context, MenuItem item) {
        ComponentName cn = null;
        Intent intent = null;
        switch (item.getItemId()) {
            case 3:
                cn = new ComponentName("qunar.platform.kit", "qunar.platform.kit.SetActivity");
                break;
            case 4:
                cn = new ComponentName("qunar.platform.kit", "qunar.platform.kit.FeedbackActivity");
                break;
            case 5:
                cn = new ComponentName("qunar.platform.kit", "qunar.platform.kit.AboutActivity");
                break;
            case 6:
                // The update request runs only when a network is available.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.checkNewIng, Toast.LENGTH_SHORT).show();
                    AppUpgradeManager.getInstance().requestUpdateInfo(true);
                    break;
                }
                Toast.makeText(context, R.string.err_9, Toast.LENGTH_SHORT).show();
                break;
        }
        if (cn != null) {
            intent = new Intent();
            intent.setComponent(cn);
            context.startActivity(intent);
        }
        // Returns true for every item, including unmatched IDs, which marks the selection as
        // handled.
        return true;
    }
}
