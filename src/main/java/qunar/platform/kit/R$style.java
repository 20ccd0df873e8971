package qunar.platform.kit;

/**
 * Style resource IDs: package 0x7f, type 0x07, entries 0x0000 to 0x0016, 23 in all. They are
 * passed where a theme or style is expected. For example, MainTheme is entry 0x0000, so its full
 * ID is 0x7f070000.
 */
public final class R$style {
    public static final int ActivityAnimation = 0x7f070001;
    public static final int DialogBackgroundstyle = 0x7f070004;
    public static final int DialogListstyle = 0x7f070002;
    public static final int DialogTheme = 0x7f070003;
    public static final int DialogTitleText = 0x7f070005;
    public static final int DownBtn = 0x7f070010;
    public static final int LinkText = 0x7f07000d;
    public static final int MainTheme = 0x7f070000;
    public static final int QListViewTheme = 0x7f070011;
    public static final int QWebViewTheme = 0x7f07000a;
    public static final int RecommandText = 0x7f07000e;
    public static final int SearchEdit = 0x7f07000f;
    public static final int SearchHintText = 0x7f07000c;
    public static final int SearchTitleText = 0x7f07000b;
    public static final int StartNewBieText2 = 0x7f070007;
    public static final int StartTitleText = 0x7f070006;
    public static final int dialogText = 0x7f070013;
    public static final int dialogText1 = 0x7f070014;
    public static final int dialogText2 = 0x7f070015;
    public static final int dialogText3 = 0x7f070016;
    public static final int ing_dlg_style = 0x7f070008;
    public static final int listviewstyle = 0x7f070009;
    public static final int myDownProgressBar = 0x7f070012;
}
