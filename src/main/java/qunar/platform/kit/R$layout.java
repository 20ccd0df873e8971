package qunar.platform.kit;

/**
 * Layout resource IDs: package 0x7f, type 0x03, entries 0x0000 to 0x0021, 34 layouts with no gaps.
 * These are the values passed to setContentView or LayoutInflater.inflate. They stay distinct from
 * the view IDs in R$id even where names match: search_home is 0x7f030014 here and 0x7f08007e
 * there.
 */
public final class R$layout {
    public static final int about_activity = 0x7f030000;
    public static final int discover_tab = 0x7f030001;
    public static final int downitem_menu = 0x7f030002;
    public static final int downlist_item = 0x7f030003;
    public static final int feedback_activity = 0x7f030004;
    public static final int folder_apps = 0x7f030005;
    public static final int folder_item = 0x7f030006;
    public static final int folderapps_item = 0x7f030007;
    public static final int ing_dialog = 0x7f030008;
    public static final int interest_view = 0x7f030009;
    public static final int main = 0x7f03000a;
    public static final int menu_list_item = 0x7f03000b;
    public static final int mine_tab = 0x7f03000c;
    public static final int mineapp_item = 0x7f03000d;
    public static final int minefolders_view = 0x7f03000e;
    public static final int newbie_layout = 0x7f03000f;
    public static final int qsch_webview = 0x7f030010;
    public static final int qstart_activity = 0x7f030011;
    public static final int qweb_activity = 0x7f030012;
    public static final int qwebview_wrap = 0x7f030013;
    public static final int search_home = 0x7f030014;
    public static final int search_result_tab = 0x7f030015;
    public static final int search_tab = 0x7f030016;
    public static final int selfrom_activity = 0x7f030017;
    public static final int selto_view = 0x7f030018;
    public static final int set_activity = 0x7f030019;
    public static final int setting_checkbox = 0x7f03001a;
    public static final int special_view = 0x7f03001b;
    public static final int suggestion_item = 0x7f03001c;
    public static final int tab_panel = 0x7f03001d;
    public static final int umeng_common_download_notification = 0x7f03001e;
    public static final int wait_layout = 0x7f03001f;
    public static final int wait_layout2 = 0x7f030020;
    public static final int waiting_layout_camel = 0x7f030021;
}
