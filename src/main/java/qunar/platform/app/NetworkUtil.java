/*
 * Queries ConnectivityManager for the active network. getNetworkType returns -1 when there is no
 * manager or no active network, and otherwise a ConnectivityManager TYPE_ constant, which isWifi
 * compares with TYPE_WIFI.
 */
package qunar.platform.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network both count as offline.
        if (mgr == null || mgr.getActiveNetworkInfo() == null) {
            return false;
        }
        return mgr.getActiveNetworkInfo().isAvailable();
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return -1;
        }
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info == null) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }
}
