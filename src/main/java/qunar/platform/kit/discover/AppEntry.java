/*
 * Holds one app record parsed from the downloaded list: package, page url, icon url, md5 and name;
 * iconPath stays null until AppListTask saves the icon file.
 */
package qunar.platform.kit.discover;

public class AppEntry {
    final DiscoverQueue owner;
    public String url;
    public String iconUrl;
    public String iconPath;
    public String md5;
    public String appName;
    public String packageName;
    
    AppEntry(DiscoverQueue owner, String packageName, String url, String iconUrl, String md5, String appName) {
        this.owner = owner;
        this.url = url;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
        this.md5 = md5;
        this.appName = appName;
    }
}
