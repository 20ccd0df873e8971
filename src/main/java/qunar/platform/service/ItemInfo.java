package qunar.platform.service;

public class ItemInfo {

    final AppUpdateManager owner;

    public int type;

    public String title;

    public String url;
    public int priority;

    ItemInfo(AppUpdateManager updateManager, String typeText, String title, String priorityText, String url) {
        super();
        owner = updateManager;
        this.title = title;
        this.url = url;
        try {
            type = Integer.valueOf(typeText).intValue();
        } catch (NumberFormatException numberformatexception) {
            numberformatexception.printStackTrace();
        }
        try {
            priority = Integer.valueOf(priorityText).intValue();
        } catch (NumberFormatException numberformatexception) {
            numberformatexception.printStackTrace();
        }
    }
}
