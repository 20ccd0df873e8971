/*
 * Builds a description of the device and the kit app, as a JSON object or as a URL query string:
 * screen size, normalized model name, telephony device ID, version name and code, SDK level, and
 * two channel values. Each form is built on its first request and then cached in static fields for
 * the life of the process. Version data comes from ServiceBootstrap, and appendParams uses
 * ServiceBootstrap.context, so ServiceBootstrap.start must have run first. The channel is read
 * from the kit package's manifest meta-data. The origin channel is written to system settings the
 * first time it is read, so later reads keep returning that first value.
 */
package qunar.platform.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Empty means the channel has not been loaded; getChannel keeps retrying the lookup while it
     * stays empty.
     */
    private static String channel = "";
    /**
     * Neither cache is ever cleared here, so values such as screen size reflect the first call.
     */
    private static JSONObject cachedJson;
    private static String cachedQuery;

    public static String appendParams(String url) {
        if (url.indexOf("?") > 0) {
            return url + "&" + toQueryString(ServiceBootstrap.context);
        }
        return url + "?" + toQueryString(ServiceBootstrap.context);
    }

    public static JSONObject toJson(Context context) {
        if (cachedJson != null) {
            return cachedJson;
        }
        // The object is cached before it is filled, so if a put throws, the partly filled object
        // is what every later call returns.
        cachedJson = new JSONObject();
        context = context.getApplicationContext();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Underscores and spaces become hyphens, e.g. "Nexus 5_X" becomes "Nexus-5-X", so the
        // model cannot add extra "_" separators to the ua field.
        String modelStr = Build.MODEL.replace('_', '-').replace(' ', '-');
        String verStr = ServiceBootstrap.getVersionName();
        String imeiStr = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        String osStr = "android_" + Build.VERSION.SDK;
        try {
            cachedJson.put("model", modelStr);
            cachedJson.put("imei", imeiStr);
            cachedJson.put("clientver", verStr);
            // Width and height are joined with "_", e.g. "480_800".
            cachedJson.put("size", screenWidth + "_" + screenHeight);
            cachedJson.put("osver", osStr);
            cachedJson.put("from", getOriginChannel(context));
            cachedJson.put("channel", getChannel(context));
            cachedJson.put("vcode", ServiceBootstrap.getVersionCode());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return cachedJson;
    }

    public static String toQueryString(Context context) {
        if (cachedQuery != null) {
            return cachedQuery;
        }
        context = context.getApplicationContext();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        String modelStr = Build.MODEL.replace('_', '-').replace(' ', '-');
        String verStr = ServiceBootstrap.getVersionName();
        // Format is q_<width>_<height>_<model>_<version>, e.g. "ua=q_480_800_Nexus-5_1.2". Only
        // the model is URL-encoded; the other values go in as they are.
        String uaStr = "ua=q_" + screenWidth + "_" + screenHeight + "_" + URLEncoder.encode(modelStr) + "_" + verStr;
        String uidStr = "uid=q_" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        String osStr = "osver=android_" + Build.VERSION.SDK;
        String fromStr = "from=" + getOriginChannel(context);
        String channelStr = "channel=" + getChannel(context);
        String codeStr = "vcode=" + ServiceBootstrap.getVersionCode();
        // Six pairs joined by "&" in fixed order: ua, uid, osver, from, channel, vcode.
        cachedQuery = uaStr + "&" + uidStr + "&" + osStr + "&" + fromStr + "&" + channelStr + "&" + codeStr;
        return cachedQuery;
    }

    private static String getChannel(Context context) {
        if (channel.length() == 0) {
            try {
                // QUNAR_CHANNEL is read from the meta-data of the "qunar.platform.kit" package. If
                // the package is not found, channel stays empty and the lookup is repeated on the
                // next call.
                channel = context.getPackageManager().getApplicationInfo("qunar.platform.kit", PackageManager.GET_META_DATA).metaData
                        .getString("QUNAR_CHANNEL");
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return channel;
    }

    private static String getOriginChannel(Context context) {
        ContentResolver settingsContentResolver = context.getContentResolver();
        // A stored value wins over the current channel. Only when nothing is stored yet is the
        // current channel saved under this fixed key, so the first channel seen on the device
        // persists.
        String originChannel = Settings.System.getString(settingsContentResolver, "setting_origin_channel324fdsfsa4213543215gd");
        if (originChannel == null) {
            originChannel = getChannel(context);
            Settings.System.putString(settingsContentResolver, "setting_origin_channel324fdsfsa4213543215gd", originChannel);
        }
        return originChannel;
    }
}
