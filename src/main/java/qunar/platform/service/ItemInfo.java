/*
 * Holds the version code, APK URL, size and md5 of one update offered to AppUpdateManager.
 */
package qunar.platform.service;

public class ItemInfo {

    final AppUpdateManager owner;

    public int versionCode;

    public String apkUrl;

    public String md5;
    public int appSize;

    /**
     * Text that isn't numeric, or null, prints a stack trace and leaves versionCode or appSize at
     * 0.
     */
    ItemInfo(AppUpdateManager updateManager, String versionCodeText, String apkUrl, String sizeText, String md5) {
        super();
        owner = updateManager;
        this.apkUrl = apkUrl;
        this.md5 = md5;
        try {
            versionCode = Integer.valueOf(versionCodeText).intValue();
        } catch (NumberFormatException numberformatexception) {
            numberformatexception.printStackTrace();
        }
        try {
            appSize = Integer.valueOf(sizeText).intValue();
        } catch (NumberFormatException numberformatexception) {
            numberformatexception.printStackTrace();
        }
    }
}
