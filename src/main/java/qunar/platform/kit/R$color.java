package qunar.platform.kit;

/**
 * Color resource IDs take the form 0xPPTTEEEE: package 0x7f, type 0x05, then a 16-bit entry index.
 * There are 37 entries, filling 0x0000 to 0x0024 without gaps. Indices do not follow name order:
 * Blue is 0x000c while gray is 0x0000. Each value must equal the ID the packaged resource table
 * gives that name; if it differs, lookups return another color or fail.
 */
public final class R$color {
    public static final int Blue = 0x7f05000c;
    public static final int Corners_gray = 0x7f05000e;
    public static final int Green = 0x7f05000b;
    public static final int Red = 0x7f05000d;
    public static final int Yellow = 0x7f05000a;
    public static final int app_items_onclick_bg = 0x7f05001b;
    public static final int app_items_onclick_bg_default_gray = 0x7f05001d;
    public static final int app_items_onclick_bg_default_white = 0x7f05001c;
    public static final int bg = 0x7f050001;
    public static final int black = 0x7f050006;
    public static final int blue_little = 0x7f050009;
    public static final int blue_sky = 0x7f050004;
    public static final int calllog_gray = 0x7f050012;
    public static final int cdetail_bg_color = 0x7f050018;
    public static final int gray = 0x7f050000;
    public static final int gray_text = 0x7f05001a;
    public static final int grey_setup = 0x7f05001e;
    public static final int list_dialog_divider = 0x7f050019;
    public static final int mark_color = 0x7f050011;
    public static final int messagebody_text_color = 0x7f050002;
    public static final int mine_btn_textcolor_normal = 0x7f05001f;
    public static final int mine_btn_textcolor_setup = 0x7f050020;
    public static final int mine_btn_textcolor_wait = 0x7f050021;
    public static final int mine_list_textcolor_desc = 0x7f050022;
    public static final int mine_list_textcolor_size = 0x7f050023;
    public static final int mine_list_textcolor_title = 0x7f050024;
    public static final int msg_recipient_bg = 0x7f050016;
    public static final int msg_recipient_text = 0x7f050017;
    public static final int picture_bg_click = 0x7f050014;
    public static final int picture_bg_shaodw = 0x7f050013;
    public static final int picture_ratio_shaodw = 0x7f050015;
    public static final int press_bule = 0x7f05000f;
    public static final int red = 0x7f050008;
    public static final int select_group_button = 0x7f050003;
    public static final int sync_login_gray = 0x7f050010;
    public static final int vert_manu = 0x7f050005;
    public static final int white = 0x7f050007;
}
