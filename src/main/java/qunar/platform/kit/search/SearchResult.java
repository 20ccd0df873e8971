/*
 * Result panel with five tabs, each backed by its own web view inside a GalleryContainer. Tapping
 * a tab label, or a gallery change reported through SearchSelectionListener, selects a tab, moves
 * the indicator under it and loads that tab's page. setKeyword resets to the first tab.
 * loadCurrentPage builds a query URL whose types list depends on the tab and skips reloading when
 * the view already shows that URL. A header panel slides away as the page scrolls and returns when
 * the user is at the top or drags down there. panelState (1 shown, 0 hidden) keeps the same slide
 * from being restarted.
 */
package qunar.platform.kit.search;

import qunar.platform.kit.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import qunar.platform.app.AppUtils;
import qunar.platform.app.DeviceInfo;
import qunar.platform.kit.webview.QWebView;
import qunar.platform.service.ClientLogger;
import qunar.platform.service.SettingsPrefs;

public class SearchResult extends LinearLayout implements View.OnClickListener {
    
    /**
     * Web view that drives the header panel. Scrolling away from the top hides the panel, while
     * scrolling back to the top or dragging downward at the top shows it again.
     */
    public class SearchWebview extends QWebView {
        public SearchWebview(Context context, SearchResult resultPanel) {
            super(context);
            this.resultPanel = resultPanel;
        }

        private float downX, downY;
        private SearchResult resultPanel;

        /**
         * With the panel shown, moving down from a non-zero position hides it (for example oldt
         * 40, t 80), and moving up while still below the top also hides it. The first scroll from
         * exactly 0 does not hide it. With the panel hidden, reaching t <= 0 while moving up shows
         * it (for example oldt 20, t 0).
         */
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (resultPanel.panelState == 1 && t > oldt && oldt > 0) {
                resultPanel.hidePanel();
            }
            if (resultPanel.panelState == 1 && t < oldt && t > 0) {
                resultPanel.hidePanel();
            } else if (resultPanel.panelState == 0 && t <= 0 && t < oldt) {
                resultPanel.showPanel();
            }
            super.onScrollChanged(l, t, oldl, oldt);
        }

        /**
         * The finger's y position is recorded on ACTION_DOWN. A later move below that point while
         * the page is at the top shows the panel, even if the page cannot scroll further.
         */
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                int scrollY = getScrollY();
                if (scrollY <= 0) {
                    if (ev.getY() > downY) {
                        resultPanel.showPanel();
                    }
                }
            }
            // Every event is passed on to the web view, so its own scrolling and link taps keep
            // working.
            return super.onTouchEvent(ev);
        }
    }

    private Context context;
    GalleryContainer gallery;
    /**
     * Holds the five web views in tab order. The gallery uses the list index as the tab index, and
     * loadCurrentPage maps selectedTab to the same views.
     */
    List webViews;

    private ImageView indicator;
    private ImageView indicatorBackground;
    private TextView tabLabel0;
    private TextView tabLabel1;
    private TextView tabLabel2;
    private TextView tabLabel3;
    private TextView tabLabel4;
    private TextView titleView;

    private QWebView firstPage;
    private QWebView secondPage;
    private QWebView thirdPage;
    private QWebView fourthPage;
    private QWebView fifthPage;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    private boolean initialized = false;

    /**
     * Index of the current tab, from 0 to 4. It is set by tab clicks and setKeyword and read by
     * loadCurrentPage and the tab-change log.
     */
    int selectedTab = 0;
    /**
     * Pixel width of one tab, equal to the screen width divided by 5. It sets both the indicator
     * width and its left margin.
     */
    private int tabWidth;
    
    View expandButton;

    String keyword;

    View panel;

    int visibleHeight;
    /**
     * 1 means the panel is shown and 0 means it is hidden. It starts shown and is changed only by
     * hidePanel and showPanel.
     */
    int panelState = 1;

    public SearchResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchResult(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // This guard keeps a second call from inflating the layout and creating the web views
        // again.
        if (initialized) {
            return;
        }
        initialized = true;
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.search_result_tab, this);
        this.titleView = (TextView) findViewById(R.id.title);

        // initAnimations also looks up panel, so it must run before panel.setOnClickListener and
        // adjustPanelAfterLayout below.
        initAnimations();

        this.indicatorBackground = (ImageView) findViewById(R.id.indicatorbackground);
        gallery = (GalleryContainer) findViewById(R.id.search_result_gallery);

        webViews = new ArrayList(5);
        this.firstPage = new SearchWebview(context, this);
        this.secondPage = new SearchWebview(context, this);
        thirdPage = new SearchWebview(context, this);
        fourthPage = new SearchWebview(context, this);
        fifthPage = new SearchWebview(context, this);

        webViews.add(firstPage);
        webViews.add(secondPage);
        webViews.add(thirdPage);
        webViews.add(fourthPage);
        webViews.add(fifthPage);

        gallery.setGalleryItemList(webViews);

        this.indicator = (ImageView) findViewById(R.id.indicator);
        // make the indicator 1/5 of the screen width
        ViewGroup.LayoutParams indicatorLayout = indicator.getLayoutParams();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // Example: a 1080-pixel-wide display gives a tabWidth of 216. Integer division drops any
        // remainder, so 1082 pixels also gives 216.
        tabWidth = disp.getWidth() / 5;
        indicatorLayout.width = tabWidth;
        indicator.setLayoutParams(indicatorLayout);
        indicator.invalidate();

        this.tabLabel0 = (TextView) findViewById(R.id.result_tab_0);
        this.tabLabel1 = (TextView) findViewById(R.id.result_tab_1);
        this.tabLabel2 = (TextView) findViewById(R.id.result_tab_2);
        this.tabLabel3 = (TextView) findViewById(R.id.result_tab_3);
        this.tabLabel4 = (TextView) findViewById(R.id.result_tab_4);

        tabLabel0.setOnClickListener(this);
        tabLabel1.setOnClickListener(this);
        tabLabel2.setOnClickListener(this);
        tabLabel3.setOnClickListener(this);
        tabLabel4.setOnClickListener(this);
        
        // A panel click matches no tab case in onClick. It only logs the current tab and calls
        // loadCurrentPage(false), which returns early when the URL is unchanged.
        panel.setOnClickListener(this);
        gallery.setTabListener(new SearchSelectionListener(this));
        
        expandButton = findViewById(R.id.hide_result_handle);
        expandButton.setOnClickListener(new HideOnClickListener(this));
        
        // The expand handle is shown only the first time this view is built, after which the
        // stored flag is cleared. INVISIBLE keeps its space in the layout.
        if(SettingsPrefs.isFirstSearchResult(context)){
        	expandButton.setVisibility(View.VISIBLE);
        	SettingsPrefs.clearFirstSearchResult(context);
        }else{
        	expandButton.setVisibility(View.INVISIBLE);
        }

        // The height adjustment is deferred with post instead of running during construction.
        adjustPanelAfterLayout();
    }

    public View getExpandButton() {
        return expandButton;
    }

    /**
     * Hiding uses INVISIBLE, so the panel keeps its layout space.
     */
    public void setShow(boolean show) {
        if (show) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Values 1 to 11 each select a specific background. Any other value, including 0 and negative
     * numbers, keeps the default drawable.
     */
    public void setTabIcon(int i) {
        int id = R.drawable.scenic_qita;
        switch (i) {
        case 1:
            id = R.drawable.scenic_jianghehupo;
            break;

        case 2:
            id = R.drawable.scenic_shanchuan;
            break;
        case 3:
            id = R.drawable.scenic_caoyuan;
            break;
        case 4:
            id = R.drawable.scenic_haidao;
            break;
        case 5:
            id = R.drawable.scenic_youlechang;
            break;
        case 6:
            id = R.drawable.scenic_wenwuguji;
            break;
        case 7:
            id = R.drawable.scenic_chengshijingguan;
            break;
        case 8:
            id = R.drawable.scenic_mingrenguju;
            break;
        case 9:
            id = R.drawable.scenic_yuanlin;
            break;
        case 10:
            id = R.drawable.scenic_guzhen;
            break;
        case 11:
            id = R.drawable.scenic_ziran;
            break;
        }
        this.indicatorBackground.setBackgroundResource(id);
    }

    /**
     * A new keyword always returns to tab 0 on both the gallery and the indicator. Only that tab
     * is loaded; the other tabs load when they are selected.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        titleView.setText(keyword);
        selectedTab = 0;
        gallery.setPosition(selectedTab);
        this.moveIndicator(0);
        loadCurrentPage(false);
    }

    public void loadCurrentPage(boolean force) {
        // Tab-to-types mapping: 0 gives "1,2,3", 1 gives "4,6,7,8", 2 gives "9", 3 gives "5" and 4
        // gives "10". A selectedTab outside 0 to 4 leaves webview null, and the method returns
        // without loading.
        String map = "1,2,3";
        QWebView webview = null;
        switch (selectedTab) {
        case 0:
            map = "1,2,3";
            webview = firstPage;
            break;
        case 1:
            map = "4,6,7,8";
            webview = secondPage;
            break;
        case 2:
            map = "9";
            webview = thirdPage;
            break;
        case 3:
            map = "5";
            webview = fourthPage;
            break;
        case 4:
            map = "10";
            webview = fifthPage;
            break;
        }
        if (webview == null) {
            return;
        }
        String url = String
                .format("http://api.search.example/app/querySpecialApp?types=%s&pos=input&queryKey=%s",
                        map, URLEncoder.encode(this.keyword));
        // Unless force is set, the built URL is passed through DeviceInfo.appendParams and
        // compared with the view's current URL, ignoring case. A match means the page is already
        // showing, so it is not reloaded. A view that has never loaded anything always loads.
        if (!force && webview.getUrl() != null) {
            String fullUrl = DeviceInfo.appendParams(url);
            if (fullUrl.equalsIgnoreCase(webview.getUrl())) {
                return;
            }
        }
        webview.loadUrl(url);
        webview.scrollTo(1, 0);
    }

    public void highlightTab(int position) {
        // All labels are reset to grey first, so exactly one label is white afterwards. A position
        // outside 0 to 4 leaves every label grey.
        tabLabel0.setTextColor(0xffcccccc);
        tabLabel1.setTextColor(0xffcccccc);
        tabLabel2.setTextColor(0xffcccccc);
        tabLabel3.setTextColor(0xffcccccc);
        tabLabel4.setTextColor(0xffcccccc);
        switch (position) {
        case 0:
            tabLabel0.setTextColor(Color.WHITE);
            break;
        case 1:
            tabLabel1.setTextColor(Color.WHITE);
            break;
        case 2:
            tabLabel2.setTextColor(Color.WHITE);
            break;
        case 3:
            tabLabel3.setTextColor(Color.WHITE);
            break;
        case 4:
            tabLabel4.setTextColor(Color.WHITE);
            break;
        }
    }

    public void moveIndicator(int position) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator
                .getLayoutParams();
        // The left margin is position times tabWidth. For example, position 3 with a tabWidth of
        // 216 gives a margin of 648 pixels.
        params.setMargins(position * tabWidth, 0, 0, 0);
        indicator.setLayoutParams(params);
        highlightTab(position);
    }

    @Override
    public void onClick(View v) {
        // Each tab case keeps selectedTab, the indicator and the gallery in step. The log call and
        // page load after the switch run for every click, including the panel's.
        switch (v.getId()) {
        case R.id.result_tab_0:
            selectedTab = 0;
            this.moveIndicator(selectedTab);
            gallery.setPosition(selectedTab);
            break;
        case R.id.result_tab_1:
            selectedTab = 1;
            this.moveIndicator(selectedTab);
            gallery.setPosition(selectedTab);
            break;
        case R.id.result_tab_2:
            selectedTab = 2;
            this.moveIndicator(selectedTab);
            gallery.setPosition(selectedTab);
            break;
        case R.id.result_tab_3:
            selectedTab = 3;
            this.moveIndicator(selectedTab);
            gallery.setPosition(selectedTab);
            break;
        case R.id.result_tab_4:
            selectedTab = 4;
            this.moveIndicator(selectedTab);
            gallery.setPosition(selectedTab);
            break;
        }
        ClientLogger.getInstance().reportSearchResultTabChange(keyword, 1, selectedTab);
        loadCurrentPage(false);
    }

    private void initAnimations() {
        this.panel = findViewById(R.id.panel);
        // The slide-out moves the panel up by 116 dp and the slide-in moves it down by the same
        // amount, each over 200 ms. Their listeners receive the animation events.
        slideOutAnimation = new TranslateAnimation(0, 0, 0, AppUtils.dpToPx(-116));
        slideOutAnimation.setDuration(200);
        slideOutAnimation.setFillEnabled(true);
        slideOutAnimation.setAnimationListener(new SlideOutListener(this));

        slideInAnimation = new TranslateAnimation(0, 0, 0, AppUtils.dpToPx(116));
        slideInAnimation.setDuration(200);
        slideInAnimation.setFillEnabled(true);
        slideInAnimation.setAnimationListener(new SlideInListener(this));
    }

    /**
     * panelState flips when the slide starts, not when it ends. Scroll events that arrive
     * mid-slide therefore hit the early return instead of restarting it.
     */
    public void hidePanel() {
        if (panelState == 0) {
            return;
        }
        panel.startAnimation(slideOutAnimation);
        panelState = 0;
    }

    public void showPanel() {
        if (panelState == 1) {
            return;
        }
        panel.startAnimation(slideInAnimation);
        panelState = 1;
    }

    private void adjustPanelAfterLayout() {
        panel.post(new VisibleHeightRunnable(this));
    }

    /**
     * Ignored until visibleHeight is positive.
     */
    protected void setPanelHeight(int height) {
        if (visibleHeight > 0) {
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) this.panel
                    .getLayoutParams();
            // The height is in pixels. The cast requires the panel's parent to be a FrameLayout.
            layout.height = height;
            panel.setLayoutParams(layout);
            panel.requestLayout();
        }
    }
}
