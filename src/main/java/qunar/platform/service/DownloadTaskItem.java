/*
 * Holds everything known about one downloadable app: its details, install state, icon and the
 * folder it belongs in. The parse methods fill the fields from text, URL-decoding names. The state
 * queries compare the installed package version with the item's versionCode.
 */
package qunar.platform.service;

import qunar.platform.kit.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.net.URLDecoder;

import qunar.platform.app.Logger;

public class DownloadTaskItem {

    /**
     * Cached bitmap, filled lazily by loadIcon or eagerly by setIconPath.
     */
    private Bitmap icon;
    public String label;
    public String title;
    public String description;

    public String targetPath;
    public String savePath;
    public String packageName;
    public int appSize;
    public int versionCode;
    public String versionName;
    public String iconPath;
    public float rating;
    public String iconUrl;
    public String md5;
    public String apkUrl;
    public int progress;
    public DownloadState state;
    public boolean groupStart;
    public boolean selected;

    public DownloadTaskItem() {
        state = DownloadState.Down_Init;
    }

    public String folderName;
    public String folderTag;
    public String folderIcon;
    public String folderUrl;
    public String folderIconPath;//用于存储图标在设备上的路径
    public DownloadTask downloadTask;

    /**
     * URL-decodes name, pkg and verName, and stores apkUrl, iconUrl and md5 as given. A size or
     * ver that is null or not a number leaves appSize or versionCode unchanged (0 by default).
     */
    public void parseDetails(String name, String pkg, String size, String md5, String ver, String verName, String apkUrl, String iconUrl) {

        if (name != null)
            label = URLDecoder.decode(name);

        if (pkg != null)
            packageName = URLDecoder.decode(pkg);

        if (verName != null)
            versionName = URLDecoder.decode(verName);

        this.apkUrl = apkUrl;
        this.iconUrl = iconUrl;
        this.md5 = md5;
        try {
            appSize = Integer.valueOf(size);
        } catch (NumberFormatException exp) {

        }
        try {
            versionCode = Integer.valueOf(ver);
        } catch (NumberFormatException exp) {
        }
    }

    /**
     * A missing or malformed rating leaves the previous rating unchanged.
     */
    public void parseExtras(String title, String rating, String description) {

        if (title != null)
            this.title =  URLDecoder.decode(title);

        if (description != null)
            this.description = URLDecoder.decode(description);

        if (rating != null) {
            try {
                this.rating = Float.valueOf(rating);
            } catch (NumberFormatException e) {

            }
        }
    }

    /**
     * Only the name and tag are URL-decoded; the icon and url are stored as given, even when null.
     */
    public void parseFolder(String name, String tag, String url, String icon) {
        if (name != null)
            folderName = URLDecoder.decode(name);
        if (tag != null)
            folderTag = URLDecoder.decode(tag);
        folderIcon = icon;
        folderUrl = url;
    }

    /**
     * Decodes from iconPath on first use and falls back to the app_icon resource, so the result is
     * never null; later calls reuse the cached bitmap.
     */
    public Bitmap loadIcon(Context context) {
        if (icon == null && iconPath != null) {
            icon = BitmapFactory.decodeFile(iconPath);
        }

        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(),
                    qunar.platform.kit.R.drawable.app_icon);
        }

        return icon;
    }

    /**
     * A null path leaves any earlier bitmap cached.
     */
    void setIconPath(String iconPath) {
        this.iconPath = iconPath;

        if (this.iconPath != null) {
            icon = BitmapFactory.decodeFile(this.iconPath);
        }
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState downstate) {
        state = downstate;
    }

    /**
     * Works out the effective state without changing the state field; only Down_OK is re-checked.
     * An installed versionCode of 12 against this item's 10 gives Down_Setuped. If the package
     * isn't installed or is older and savePath no longer exists, the result falls back to
     * Down_Init.
     */
    public DownloadState checkDownloadState() {
        Logger.verbose("DownTaskItem", "GetDownStat name=" + packageName + " stat =" + state);
        DownloadState ret = state;

        if (DownloadState.Down_OK == ret) {
            PackageInfo pinfo = AppPackageManager.getInstance().getPackageInfo(packageName);
            if (pinfo != null && pinfo.versionCode >= this.versionCode) {
                ret = DownloadState.Down_Setuped;
            }

            if (DownloadState.Down_OK == ret) {
                File file = new File(this.savePath);
                if (!file.exists()) {
                    ret = DownloadState.Down_Init;
                }
            }
        }

        return ret;
    }

    /**
     * Installed and at least the given version gives Down_Setuped; not installed or older gives
     * Down_Init. For example, installed 5 against a requested 7 gives Down_Init.
     */
    public static DownloadState queryState(String packageName, int versionCode) {
        Logger.verbose("DownTaskItem", "GetDownStat2 name=" + packageName + " ver =" + versionCode);
        DownloadState ret = DownloadState.Down_Init;

        PackageInfo pinfo = AppPackageManager.getInstance().getPackageInfo(packageName);
        if (pinfo != null) {

            ret = DownloadState.Down_Setuped;
            if (pinfo.versionCode < versionCode) {
                ret = DownloadState.Down_Init;
            }
        }

        return ret;
    }
}
