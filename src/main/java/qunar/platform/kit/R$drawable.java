package qunar.platform.kit;

/**
 * Drawable resource IDs: package 0x7f, type 0x02, then a 16-bit entry index. The 126 entries cover
 * 0x0000 through 0x007d with no gap and no repeat. Each value must equal the ID the packaged
 * resource table assigns to that name. If they differ, getDrawable and layout references load the
 * wrong image or throw Resources.NotFoundException.
 */
public final class R$drawable {
    /**
     * Every field is a compile-time constant, so javac copies its value into each class that reads
     * it. Changing a number here has no effect on classes compiled earlier; they keep the old ID
     * until rebuilt.
     */
    public static final int alert_btn_color_selector = 0x7f020000;
    public static final int alertdialog_btn_bg = 0x7f020001;
    public static final int alertdialog_btn_bg_selector = 0x7f020002;
    public static final int alertdialog_btn_pressed = 0x7f020003;
    public static final int alertdialog_footer_bg = 0x7f020004;
    public static final int alertdialog_title_bg = 0x7f020005;
    public static final int alertialog_title_icon = 0x7f020006;
    public static final int applist_item_sel = 0x7f020007;
    public static final int applist_item_sel_gray = 0x7f020008;
    public static final int apptype_bk = 0x7f020009;
    public static final int apptype_btn_selector = 0x7f02000a;
    public static final int arrow = 0x7f02000b;
    public static final int barcolor = 0x7f02000c;
    public static final int bell_back = 0x7f02000d;
    public static final int bell_rope = 0x7f02000e;
    public static final int btn2_bk_normal = 0x7f02000f;
    public static final int btn2_bk_pressed = 0x7f020010;
    public static final int btn2_bk_selected = 0x7f020011;
    public static final int btn2_gray_bk = 0x7f020012;
    public static final int btn2_selector = 0x7f020013;
    public static final int btn_bk_normal = 0x7f020014;
    public static final int btn_bk_pressed = 0x7f020015;
    public static final int btn_bk_selected = 0x7f020016;
    public static final int btn_gray_bk = 0x7f020017;
    public static final int btn_selector = 0x7f020018;
    public static final int button_clear_sel = 0x7f020019;
    public static final int button_close_sel = 0x7f02001a;
    public static final int button_search_sel = 0x7f02001b;
    public static final int camel01 = 0x7f02001c;
    public static final int camel02 = 0x7f02001d;
    public static final int camel03 = 0x7f02001e;
    public static final int camel04 = 0x7f02001f;
    public static final int camel05 = 0x7f020020;
    public static final int checkbox_bg_selector = 0x7f020021;
    public static final int checkbox_on = 0x7f020022;
    public static final int checkbox_press = 0x7f020023;
    public static final int checkbox_select = 0x7f020024;
    public static final int clear_iput_icon = 0x7f020025;
    public static final int clear_iput_icon_press = 0x7f020026;
    public static final int corners_bg = 0x7f020027;
    public static final int down_default_icon = 0x7f020028;
    public static final int edit_clear_btn = 0x7f020029;
    public static final int finger_click = 0x7f02002a;
    public static final int folder = 0x7f02002b;
    public static final int folder_bk = 0x7f02002c;
    public static final int folder_icon_bk = 0x7f02002d;
    public static final int folder_icon_caoyuan = 0x7f02002e;
    public static final int folder_icon_chsh = 0x7f02002f;
    public static final int folder_icon_gzh = 0x7f020030;
    public static final int folder_icon_haidao = 0x7f020031;
    public static final int folder_icon_jhhp = 0x7f020032;
    public static final int folder_icon_mrgj = 0x7f020033;
    public static final int folder_icon_qt = 0x7f020034;
    public static final int folder_icon_shanchuan = 0x7f020035;
    public static final int folder_icon_wwgj = 0x7f020036;
    public static final int folder_icon_yl = 0x7f020037;
    public static final int folder_icon_ylch = 0x7f020038;
    public static final int folder_icon_zrbhq = 0x7f020039;
    public static final int folders_cover = 0x7f02003a;
    /**
     * gap_line also exists in R$id with a different value, 0x7f080038. The type byte keeps the two
     * apart, so the shared name never collides.
     */
    public static final int gap_line = 0x7f02003b;
    public static final int ic_launcher = 0x7f02003c;
    public static final int ic_menu_about = 0x7f02003d;
    public static final int ic_menu_feedback = 0x7f02003e;
    public static final int ic_menu_refresh = 0x7f02003f;
    public static final int ic_menu_set = 0x7f020040;
    public static final int ic_menu_update = 0x7f020041;
    public static final int icon = 0x7f020042;
    public static final int interest_back = 0x7f020043;
    public static final int interest_hint = 0x7f020044;
    public static final int list_bg = 0x7f020045;
    public static final int list_bg_press = 0x7f020046;
    public static final int list_item_selector = 0x7f020047;
    public static final int newbie_1 = 0x7f020048;
    public static final int newbie_2 = 0x7f020049;
    public static final int newbie_3_1 = 0x7f02004a;
    public static final int newbie_3_2 = 0x7f02004b;
    public static final int newbie_close = 0x7f02004c;
    public static final int newbie_close_push = 0x7f02004d;
    public static final int newbie_hint0 = 0x7f02004e;
    public static final int newbie_hint1 = 0x7f02004f;
    public static final int newbie_hint2 = 0x7f020050;
    public static final int news_bg = 0x7f020051;
    public static final int nodown_hint_image = 0x7f020052;
    public static final int ratingbar_yellow = 0x7f020053;
    public static final int scenic_caoyuan = 0x7f020054;
    public static final int scenic_chengshijingguan = 0x7f020055;
    public static final int scenic_guzhen = 0x7f020056;
    public static final int scenic_haidao = 0x7f020057;
    public static final int scenic_jianghehupo = 0x7f020058;
    public static final int scenic_mingrenguju = 0x7f020059;
    public static final int scenic_qita = 0x7f02005a;
    public static final int scenic_shanchuan = 0x7f02005b;
    public static final int scenic_wenwuguji = 0x7f02005c;
    public static final int scenic_youlechang = 0x7f02005d;
    public static final int scenic_yuanlin = 0x7f02005e;
    public static final int scenic_ziran = 0x7f02005f;
    public static final int search_bk = 0x7f020060;
    public static final int search_btn_normal = 0x7f020061;
    public static final int search_btn_pressed = 0x7f020062;
    public static final int search_btn_selector = 0x7f020063;
    public static final int searchres_tech_left = 0x7f020064;
    public static final int selto_search = 0x7f020065;
    public static final int selto_search_pressed = 0x7f020066;
    public static final int star_empty = 0x7f020067;
    public static final int star_full = 0x7f020068;
    public static final int star_half = 0x7f020069;
    public static final int start_back1 = 0x7f02006a;
    public static final int start_back2 = 0x7f02006b;
    public static final int tab_back = 0x7f02006c;
    public static final int tab_find = 0x7f02006d;
    public static final int tab_find_sel = 0x7f02006e;
    public static final int tab_highback = 0x7f02006f;
    public static final int tab_mine = 0x7f020070;
    public static final int tab_mine_sel = 0x7f020071;
    public static final int tab_scroll_highlight = 0x7f020072;
    public static final int tab_scroll_thumb = 0x7f020073;
    public static final int tab_scroll_track = 0x7f020074;
    public static final int tab_search = 0x7f020075;
    public static final int tab_search_sel = 0x7f020076;
    /**
     * tranclent holds the highest index, 0x007d, although by name it sits between tab_search_sel
     * and updatetipnum. Indices do not follow name order, so one ID must never be derived from a
     * neighbour's by adding or subtracting.
     */
    public static final int tranclent = 0x7f02007d;
    public static final int updatetipnum = 0x7f020077;
    public static final int waiting_bg_black_60alph = 0x7f020078;
    public static final int waiting_layout_close = 0x7f020079;
    public static final int waitingdlg_bg = 0x7f02007a;
    public static final int webview_loading = 0x7f02007b;
    public static final int webview_loading_2 = 0x7f02007c;
}
