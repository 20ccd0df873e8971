package qunar.platform.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import qunar.platform.kit.MainActivity;

/**
 * Home-screen shortcuts of folders. A shortcut starts MainActivity with type START_SHORTCUT and the
 * folder's title as the extra START_SHORTCUT.
 */
public class ShortcutHelper {
    private static final Uri FAVORITES = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

    /** Asks the launcher whether it holds a shortcut with this title; false when it can't tell. */
    public static boolean hasShortcut(Context context, String title) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FAVORITES, new String[] { "title" }, "title=?",
                    new String[] { title }, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void createShortcut(Context context, String title, Intent.ShortcutIconResource icon) {
        Intent target = new Intent(context, MainActivity.class);
        target.setAction(Intent.ACTION_MAIN);
        target.setType("START_SHORTCUT");
        target.putExtra("START_SHORTCUT", title);

        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }
}
