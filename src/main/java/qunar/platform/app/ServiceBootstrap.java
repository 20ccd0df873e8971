/*
 * Starts and stops the kit's background service and its singleton managers, and lazily caches the
 * kit package's version name and code. start stores the shared context the first time and
 * initializes each manager in a fixed order; other classes such as DeviceInfo read that static
 * context. stop clears the running flag. stopIfIdle tears everything down only when not running
 * and no downloads are active, and it resets initialized so the next start repeats the setup.
 */
package qunar.platform.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import qunar.platform.service.AppFolderManager;
import qunar.platform.service.AppPackageManager;
import qunar.platform.service.AppUpdateManager;
import qunar.platform.service.AppUpgradeManager;
import qunar.platform.service.BellsDataLoader;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.NotificationHelper;
import qunar.platform.service.UpdateGroup;

public class ServiceBootstrap {
    private static boolean initialized = false;
    private static boolean running = false;
    public static int appVersionCode;
    public static String appVersionName;
    public static Context context;

    public static void start(Context context, Handler handler) {
        // This is set even on repeat calls, so a start after stop keeps stopIfIdle from tearing
        // down.
        running = true;
        if (!initialized) {
            initialized = true;
            // The context is stored only on the first start after a teardown; later calls keep the
            // earlier one.
            ServiceBootstrap.context = context;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("qunar.platform.kit", "qunar.platform.service.QService"));
            ServiceBootstrap.context.startService(intent);
            AppPackageManager.getInstance().init(context);
            NotificationHelper.getInstance().init(context);
            BellsDataLoader.getInstance().init(context);
            AppUpgradeManager.getInstance().init(context, handler);
            AppUpdateManager.getInstance().init(context);
            UpdateGroup.initTitleOrder(context);
            DownloadAppService.getInstance().init(context);
            AppFolderManager.getInstance().init(context);
            // These calls warm the version caches so that later readers get them without a lookup.
            getVersionName();
            getVersionCode();
        }
    }

    public static void stop() {
        running = false;
        stopIfIdle();
    }

    public static boolean stopIfIdle() {
        // While downloads are active this returns false and leaves the service running; a later
        // call can retry the teardown.
        if (!running && DownloadAppService.getInstance().countActive(true) <= 0) {
            initialized = false;
            AppUpgradeManager.getInstance().release();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("qunar.platform.kit", "qunar.platform.service.QService"));
            if (context != null) {
                context.stopService(intent);
            }
            return true;
        }
        return false;
    }

    public static String getVersionName() {
        if (appVersionName != null) {
            return appVersionName;
        }
        try {
            appVersionName = context.getPackageManager().getPackageInfo("qunar.platform.kit", 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return appVersionName;
    }

    public static int getVersionCode() {
        // A value of 0 means not loaded. If the lookup fails, 0 is returned and the lookup is
        // repeated on the next call.
        if (appVersionCode != 0) {
            return appVersionCode;
        }
        try {
            appVersionCode = context.getPackageManager().getPackageInfo("qunar.platform.kit", 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return appVersionCode;
    }
}
