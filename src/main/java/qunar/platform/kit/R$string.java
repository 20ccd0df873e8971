package qunar.platform.kit;

/**
 * String resource IDs: package 0x7f, type 0x06, entries 0x0000 to 0x0071, 114 in all, none
 * skipped. These feed getString, setText and similar calls. A value not present in the packaged
 * table makes those calls throw Resources.NotFoundException instead of showing text. The language
 * shown is decided at lookup time, not by these numbers, so one ID covers every translation.
 */
public final class R$string {
    public static final int about_meurl = 0x7f060047;
    public static final int about_netaddr = 0x7f060045;
    public static final int about_phone = 0x7f060048;
    public static final int about_phonenum = 0x7f06004a;
    public static final int about_title = 0x7f060044;
    public static final int about_version = 0x7f060046;
    /**
     * app_name sits at entry 0x0000 while the list itself is sorted by name, so a field's place in
     * this file says nothing about its number.
     */
    public static final int app_name = 0x7f060000;
    public static final int appfolder_count = 0x7f060061;
    /**
     * apptype_1 to apptype_5 run consecutively from 0x7f060062 to 0x7f060066. The next index,
     * 0x0067, is start_newbie1, so counting past apptype_5 reaches unrelated text.
     */
    public static final int apptype_1 = 0x7f060062;
    public static final int apptype_2 = 0x7f060063;
    public static final int apptype_3 = 0x7f060064;
    public static final int apptype_4 = 0x7f060065;
    public static final int apptype_5 = 0x7f060066;
    public static final int attention_weibo = 0x7f060049;
    public static final int btn_updateall = 0x7f060019;
    public static final int camel_waiting = 0x7f060071;
    public static final int cancel = 0x7f06001e;
    public static final int cancel_downtask = 0x7f060023;
    public static final int chanel_name = 0x7f06004c;
    /**
     * clearHis_2 and clearHistory are separate entries, at 0x0036 and 0x0037.
     */
    public static final int clearHis_2 = 0x7f060036;
    public static final int clearHistory = 0x7f060037;
    public static final int confirm = 0x7f06001c;
    public static final int confirm_call = 0x7f060042;
    public static final int confirm_down_uncomplete = 0x7f060043;
    public static final int create_shortcut = 0x7f060026;
    public static final int del_downtask = 0x7f060024;
    public static final int del_uninstall = 0x7f060025;
    public static final int delete = 0x7f06001f;
    public static final int down_allbreak_confirm = 0x7f060039;
    public static final int down_begin = 0x7f06000d;
    public static final int down_btn_begin = 0x7f060010;
    public static final int down_btn_continue = 0x7f060011;
    public static final int down_btn_open = 0x7f060012;
    public static final int down_btn_pause = 0x7f06000e;
    public static final int down_btn_setup = 0x7f06000f;
    public static final int down_btn_setuped = 0x7f060013;
    public static final int down_btn_update = 0x7f060014;
    public static final int down_btn_update2 = 0x7f060015;
    public static final int downall = 0x7f060052;
    public static final int downtext_downok = 0x7f06005f;
    public static final int downtext_fail = 0x7f060060;
    public static final int downtext_ing = 0x7f06005e;
    public static final int downtext_pause = 0x7f06005d;
    public static final int feedback_fail = 0x7f060059;
    public static final int feedback_msg_hint = 0x7f060057;
    public static final int feedback_ok = 0x7f060058;
    public static final int feedback_submit = 0x7f060054;
    public static final int feedback_title = 0x7f060053;
    public static final int feedback_type = 0x7f06005a;
    public static final int feedback_wordnum = 0x7f060055;
    public static final int feedback_wordnum2 = 0x7f060056;
    public static final int folder_t_text = 0x7f06006b;
    public static final int hint = 0x7f060020;
    public static final int hint_issetnet = 0x7f060050;
    public static final int hint_openmeurl = 0x7f06004b;
    public static final int menu_about = 0x7f06002a;
    public static final int menu_checkupdate = 0x7f06002b;
    public static final int menu_feedback = 0x7f060029;
    public static final int menu_refresh = 0x7f060027;
    public static final int menu_set = 0x7f060028;
    public static final int nodown_hint = 0x7f06005b;
    public static final int nodown_nofolder = 0x7f06005c;
    public static final int notice = 0x7f060051;
    public static final int notify_down_tick = 0x7f06002d;
    public static final int notify_downing = 0x7f06002c;
    public static final int notify_updateself_compl = 0x7f060031;
    public static final int notify_updateself_down_tick = 0x7f06002e;
    public static final int notify_updateself_downing = 0x7f060030;
    public static final int notify_updateself_fail = 0x7f060032;
    public static final int notify_updateself_tick = 0x7f06002f;
    public static final int notify_updateuser_neterr = 0x7f060034;
    public static final int notify_updateuser_noneed = 0x7f060033;
    public static final int notify_updateuser_start = 0x7f060035;
    public static final int quit_confirm = 0x7f060038;
    public static final int search = 0x7f06000c;
    public static final int search_EditHint = 0x7f060009;
    public static final int search_hint1 = 0x7f06000b;
    public static final int search_hint_ing = 0x7f06000a;
    /**
     * The five search_tab_ strings are not numbered in name order: gonglue is 0x006c, jiaotong
     * 0x006d, jiudian 0x006e, yinshi 0x006f and gongju 0x0070. Code that maps tabs to strings must
     * list each constant rather than add an offset to the first.
     */
    public static final int search_tab_gongju = 0x7f060070;
    public static final int search_tab_gonglue = 0x7f06006c;
    public static final int search_tab_jiaotong = 0x7f06006d;
    public static final int search_tab_jiudian = 0x7f06006e;
    public static final int search_tab_yinshi = 0x7f06006f;
    public static final int search_title = 0x7f060008;
    public static final int set_title = 0x7f06004d;
    public static final int setting_autosetup = 0x7f06004e;
    public static final int setting_hintupdate = 0x7f06004f;
    public static final int shortcut_create_confirm = 0x7f06003e;
    public static final int start_newbie1 = 0x7f060067;
    public static final int start_newbie2 = 0x7f060068;
    public static final int start_newbie3_1 = 0x7f060069;
    public static final int start_newbie3_2 = 0x7f06006a;
    public static final int start_text = 0x7f06001b;
    public static final int str_ok = 0x7f06001d;
    public static final int str_return = 0x7f060022;
    public static final int tab_apppackage = 0x7f060006;
    public static final int tab_downlist = 0x7f060007;
    public static final int tab_find = 0x7f060002;
    public static final int tab_interest = 0x7f060004;
    public static final int tab_mine = 0x7f060003;
    public static final int tab_search = 0x7f060001;
    public static final int tab_special = 0x7f060005;
    public static final int title_operation = 0x7f06001a;
    public static final int toast_down_diskfail = 0x7f060018;
    public static final int toast_down_fail = 0x7f060016;
    public static final int toast_down_netfail = 0x7f060017;
    public static final int update = 0x7f060021;
    public static final int update_confirm = 0x7f06003a;
    public static final int update_confirm_force = 0x7f06003b;
    public static final int woca_agin = 0x7f06003c;
    public static final int woca_back = 0x7f06003d;
    public static final int woca_diskerr = 0x7f060041;
    public static final int woca_neterr = 0x7f06003f;
    public static final int woca_servererr = 0x7f060040;
}
