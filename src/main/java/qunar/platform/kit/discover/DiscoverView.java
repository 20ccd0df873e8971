/*
 * Hosts two tabs, a web page view and a swipeable app banner, inside a TabPanel. The layout is
 * inflated lazily on the first show. After that, tab selection, visibility, resume, reload and
 * back-key handling are forwarded to whichever child matches currentTab. The tab ids are string
 * resource ids, so currentTab holds one of those, or 0 before any tab has been selected.
 */
package qunar.platform.kit.discover;

import qunar.platform.kit.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import qunar.platform.controls.TabPanel;
import qunar.platform.controls.TabSelectListener;
import qunar.platform.service.ClientLogger;

public class DiscoverView extends LinearLayout implements View.OnClickListener, TabSelectListener {
    protected SpecialView specialView;
    protected InterestView interestView;
    private TabPanel tabPanel;

    private Context context;
    /**
     * Holds the string resource id of the active tab; 0 matches neither tab, so the forwarding
     * methods do nothing until onTabSelected runs.
     */
    protected int currentTab = 0;
    protected Boolean inflated = false;
    /**
     * Must be set through setParentPanel before onClick can handle a click.
     */
    private TabPanel parentPanel;

    public DiscoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setShown(boolean show) {
        // Hides with INVISIBLE, so the view keeps its layout space.
        this.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // Inflation happens once, on the first show; hiding before that only changes visibility,
        // and the child fields stay null.
        if (!inflated) {
            if (show) {
                inflated = true;
                LayoutInflater.from(context).inflate(R.layout.discover_view, this);
                specialView = (SpecialView) findViewById(R.id.specialView);
                interestView = (InterestView) findViewById(R.id.interestView);
                // Clicks on the web view's cancel image are routed to onClick.
                specialView.getCancelImage().setOnClickListener(this);
                initTabs();
            }
        }

        // Only the interest tab receives the show state, which starts or stops its timer and app
        // loading.
        if (currentTab == R.string.discover_tab_interest) {
            interestView.setShown(show);
        }
    }

    public void resume() {
        if (interestView != null && currentTab == R.string.discover_tab_interest) {
            interestView.resume();
        }
    }

    private void initTabs() {
        tabPanel = (TabPanel) this.findViewById(R.id.discoverTabPanel);
        tabPanel.setup(context);
        tabPanel.setDelegate(this);
        tabPanel.setFocusable(false);
        String specialTitle = context.getString(R.string.discover_tab_special);
        String interestTitle = context.getString(R.string.discover_tab_interest);

        // the string resource ids double as the tab ids
        tabPanel.addTabWithText(R.string.discover_tab_special, specialTitle);
        tabPanel.addTabWithText(R.string.discover_tab_interest, interestTitle);

        tabPanel.populate(0);
        tabPanel.resetAppearance();
    }

    /**
     * Maps a tab id to the name used in view-change logs; any other id, such as the initial 0,
     * gives null.
     */
    private String tabName(int id) {
        String name = null;
        switch (id) {
            case R.string.discover_tab_special:
                name = "tab_special";
                break;
            case R.string.discover_tab_interest:
                name = "tab_lamp";
                break;
        }
        return name;
    }

    @Override
    public void onTabSelected(int id) {
        // Reselecting the active tab does nothing: no log entry and no change to either child.
        if (currentTab != id) {
            String oldTab = tabName(currentTab);
            String newTab = tabName(id);
            ClientLogger.getInstance().reportViewChange(oldTab, newTab);
            currentTab = id;

            switch (id) {
                case R.string.discover_tab_special:
                    specialView.setActive(true);
                    interestView.setShown(false);
                    break;
                case R.string.discover_tab_interest:
                    interestView.setShown(true);
                    specialView.setActive(false);
                    break;
            }
        }
    }

    public void reload() {
        if (currentTab == R.string.discover_tab_special) {
            specialView.reloadPage();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentTab == R.string.discover_tab_special) {
            // Back steps through the web page history only on the special tab; otherwise false
            // lets the caller handle the key.
            return specialView.onKeyDown(keyCode, event);
        }
        return false;
    }

    public void destroy() {
        // The null checks let destroy run before inflation or more than once.
        if (interestView != null) {
            interestView.destroy();
            interestView = null;
        }

        if (specialView != null) {
            specialView.destroyWebView();
            specialView = null;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only a view with the loadingimage id acts; it switches the parent panel to the tab at
        // index 1.
        if(viewId == R.id.loadingimage) {
            parentPanel.setTabByIndex(1);
        }
    }

    public void setParentPanel(TabPanel panel) {
        this.parentPanel = panel;
    }
}
