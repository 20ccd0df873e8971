package qunar.platform.kit;

/**
 * View ID resources: package 0x7f, type 0x08, then a 16-bit entry index. The 157 entries fill
 * 0x0000 to 0x009c without gaps. findViewById compares these ints exactly and returns null when no
 * view in the searched tree carries the ID. A value out of step with the packaged layouts
 * therefore shows up as a null view at run time, not as a compile error.
 */
public final class R$id {
    public static final int DiscoverView = 0x7f080008;
    public static final int InterestView = 0x7f08000b;
    public static final int ItemImage = 0x7f08004c;
    public static final int ItemText = 0x7f08004d;
    public static final int MainRoot = 0x7f080040;
    public static final int MineFoldersView = 0x7f08004e;
    public static final int MineView = 0x7f080043;
    public static final int QwebActivity = 0x7f080067;
    public static final int SearchFrame = 0x7f080042;
    public static final int SearchView = 0x7f08006c;
    public static final int SpecialView = 0x7f08000a;
    public static final int StartRoot = 0x7f080062;
    public static final int TabGroup = 0x7f080091;
    public static final int TabPanel = 0x7f080009;
    public static final int aboutActivity = 0x7f080000;
    public static final int about_meurl = 0x7f080004;
    public static final int about_meurl_text = 0x7f080005;
    public static final int about_phonenum = 0x7f080006;
    public static final int about_phonenum_text = 0x7f080007;
    public static final int about_version = 0x7f080001;
    public static final int alertdialog_btn_cancel = 0x7f08000f;
    public static final int alertdialog_lst_item_text = 0x7f080045;
    public static final int app_hint = 0x7f08003d;
    public static final int app_icon = 0x7f08003e;
    public static final int app_layout = 0x7f080031;
    public static final int appicon = 0x7f080011;
    /**
     * apptab_1 to apptab_5 hold consecutive IDs 0x7f080077 to 0x7f08007b. One step past apptab_5
     * is gallery at 0x7f08007c, so stepping by 1 from apptab_1 is valid for exactly five tabs.
     */
    public static final int apptab_1 = 0x7f080077;
    public static final int apptab_2 = 0x7f080078;
    public static final int apptab_3 = 0x7f080079;
    public static final int apptab_4 = 0x7f08007a;
    public static final int apptab_5 = 0x7f08007b;
    public static final int apptype_layout = 0x7f08002f;
    public static final int apptype_txt = 0x7f080030;
    public static final int attention_weibo = 0x7f080002;
    public static final int attention_weibo_text = 0x7f080003;
    public static final int auto_setup = 0x7f080088;
    public static final int bells_layout = 0x7f080071;
    public static final int bk_bottom = 0x7f080064;
    public static final int bk_top = 0x7f080063;
    public static final int btn_return = 0x7f080069;
    public static final int btn_submit = 0x7f08001c;
    /**
     * camel_anim has the highest index, 0x009c. The list is sorted by name in character-code
     * order, with capitals first, but the indices follow a different order, so the last field is
     * not the largest ID.
     */
    public static final int camel_anim = 0x7f08009c;
    public static final int camel_cancel = 0x7f08009b;
    public static final int camel_layout = 0x7f08009a;
    public static final int checkbox = 0x7f08008e;
    public static final int clear_btn = 0x7f080085;
    public static final int dialog_content_listview = 0x7f08000e;
    public static final int dialog_title = 0x7f08000d;
    public static final int downapp_view = 0x7f08004b;
    public static final int downitem_btn = 0x7f080013;
    public static final int downitem_img = 0x7f080014;
    public static final int downitem_left_layout = 0x7f080010;
    public static final int downitem_middle_layout = 0x7f080015;
    public static final int downitem_name = 0x7f080016;
    public static final int downitem_progress = 0x7f080017;
    public static final int downitem_right_layout = 0x7f080012;
    public static final int downitem_stat = 0x7f080018;
    public static final int et_feedback_msg = 0x7f08001a;
    public static final int folder_Hint = 0x7f080023;
    public static final int folder_apps_count = 0x7f080021;
    public static final int folder_bkimg = 0x7f08002a;
    public static final int folder_icon = 0x7f08002c;
    public static final int folder_layout = 0x7f080029;
    public static final int folder_layout2 = 0x7f08002b;
    public static final int folder_name = 0x7f080020;
    public static final int folder_t = 0x7f080024;
    public static final int folder_t_text = 0x7f080027;
    public static final int folder_t_text2 = 0x7f080028;
    public static final int folder_title_bk = 0x7f08001f;
    public static final int folder_title_layout = 0x7f08001e;
    public static final int folder_topview = 0x7f080025;
    public static final int folder_updateNum = 0x7f08002d;
    public static final int folder_update_all = 0x7f080022;
    public static final int folder_view = 0x7f08001d;
    public static final int folderapp_layout = 0x7f08002e;
    public static final int folders_cover_hole = 0x7f080050;
    public static final int folders_cover_hole_right = 0x7f080051;
    public static final int from_suggestion = 0x7f080082;
    public static final int gallery = 0x7f08007c;
    public static final int gap_line = 0x7f080038;
    public static final int hint_update = 0x7f080089;
    public static final int imageView1 = 0x7f080052;
    public static final int ing_dialog = 0x7f08003c;
    public static final int interest_app_name = 0x7f08003f;
    public static final int item_middle_layout = 0x7f080039;
    public static final int item_name = 0x7f08003a;
    public static final int left_layout = 0x7f080032;
    public static final int line_t = 0x7f080026;
    public static final int linear_dialog_frame_title = 0x7f08000c;
    public static final int main_layout = 0x7f080041;
    public static final int mfolder_t_text = 0x7f080053;
    public static final int mfolder_t_text1 = 0x7f080054;
    public static final int middle_layout = 0x7f080065;
    public static final int mine_folder_gridview = 0x7f080047;
    public static final int mineapp_view = 0x7f080046;
    public static final int mineview_layout = 0x7f080048;
    public static final int newbie_close0 = 0x7f080057;
    public static final int newbie_close1 = 0x7f08005a;
    public static final int newbie_hint0 = 0x7f080058;
    public static final int newbie_imghint1 = 0x7f08005b;
    public static final int newbie_imghint2 = 0x7f08005e;
    public static final int newbie_root = 0x7f080055;
    public static final int nodown_hint = 0x7f080049;
    public static final int nodown_image_hint = 0x7f08004a;
    public static final int pro_layout = 0x7f080035;
    public static final int pro_pro = 0x7f080036;
    public static final int pro_text = 0x7f080037;
    public static final int qinterwebview = 0x7f08008f;
    public static final int qsch_result = 0x7f080080;
    public static final int qsch_web_root = 0x7f080060;
    public static final int qwebview = 0x7f08006a;
    public static final int ratingbar = 0x7f08003b;
    public static final int right_layout = 0x7f080033;
    public static final int root_Layout = 0x7f080099;
    public static final int search_btn = 0x7f080044;
    public static final int search_edit = 0x7f080070;
    public static final int search_home = 0x7f08007e;
    public static final int search_other_layout = 0x7f08006f;
    public static final int search_result_headImg = 0x7f080073;
    public static final int search_result_scroll = 0x7f080072;
    public static final int search_result_t = 0x7f08007d;
    /**
     * search_title is also a string name, and R$string.search_title is 0x7f060008. Passing this
     * view ID to setText instead would not resolve to that string.
     */
    public static final int search_title = 0x7f08006e;
    public static final int search_title_layout = 0x7f08006d;
    public static final int searchto = 0x7f080084;
    public static final int selfromActivity = 0x7f080019;
    public static final int seltoEdit = 0x7f080081;
    public static final int selto_layout = 0x7f080083;
    public static final int selto_view = 0x7f08007f;
    /**
     * setting_checkbox is also a layout name, and R$layout.setting_checkbox is 0x7f03001a. Only
     * this value, 0x7f08008a, identifies a view. Passing the layout constant to findViewById
     * matches nothing, because its type byte is 0x03.
     */
    public static final int setting_checkbox = 0x7f08008a;
    public static final int setting_text_layout = 0x7f08008b;
    /**
     * start_root (0x7f080061) and StartRoot (0x7f080062) differ only in letter case, yet they are
     * distinct IDs. A view found under one is never returned for the other.
     */
    public static final int start_root = 0x7f080061;
    public static final int state_btn = 0x7f080034;
    public static final int suggetion_text = 0x7f080090;
    public static final int tab_bk = 0x7f080075;
    public static final int tab_highback = 0x7f080076;
    public static final int tab_locname = 0x7f080074;
    public static final int teach_folder = 0x7f08004f;
    public static final int text1 = 0x7f08008c;
    public static final int text2 = 0x7f08008d;
    public static final int title = 0x7f080066;
    public static final int title1_1 = 0x7f080059;
    public static final int title2_1 = 0x7f08005c;
    public static final int title3_1 = 0x7f08005d;
    public static final int title3_2 = 0x7f08005f;
    public static final int title_layout = 0x7f080068;
    public static final int to_suggestion = 0x7f080086;
    public static final int txt_wordnum = 0x7f08001b;
    public static final int umeng_common_app = 0x7f080092;
    public static final int umeng_common_appIcon = 0x7f080093;
    public static final int umeng_common_description = 0x7f080097;
    public static final int umeng_common_notification = 0x7f080095;
    public static final int umeng_common_progress_bar = 0x7f080098;
    public static final int umeng_common_progress_text = 0x7f080094;
    public static final int umeng_common_title = 0x7f080096;
    public static final int viewFlipper = 0x7f080056;
    public static final int waiting_control = 0x7f080087;
    public static final int waiting_img = 0x7f08006b;
}
