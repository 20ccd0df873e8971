/*
 * Hosts three search panels (search input, suggestions and results) and keeps one visible at a
 * time through a small state machine. The panels are inflated lazily on the first setShown(true);
 * before that resultView is null and switchState does nothing. Button clicks, the back key and the
 * web page-finished callback move between states, and startSearch hands the keyword and tab to the
 * results panel. release drops the panel references, after which transitions are ignored.
 */
package qunar.platform.kit.search;

import qunar.platform.kit.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import qunar.platform.app.Logger;
import qunar.platform.kit.webview.QWebView;

/**
 * 点击头部搜索框，弹出搜索主界面,包含有热搜提示SelToView, 搜索框提示view：searhView, 结果view:SearchResult(内部为webview)
 */
public class SearchFrame extends LinearLayout implements View.OnClickListener, QWebView.QWebViewJsListener {
    
    private Context context;
    /**
     * Guards the one-time inflation in setShown; it is never reset, so release is not followed by
     * a fresh inflate.
     */
    private Boolean initialized = false;
    
    private final int STATE_SEARCH = 1;
    private final int STATE_SUGGEST = 2;
    private final int STATE_RESULT = 3;
    
    /**
     * The state before inflation; no case in switchState leads back to it.
     */
    public final int homeState = 0;
    private int state = homeState;
    
    private SearchView searchView = null;
    private SelToView selView = null;
    private SearchResult resultView = null;
    
    public SearchFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public void setShown(boolean show) {
        // INVISIBLE rather than GONE keeps the frame's layout space while hidden.
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (!initialized && show) {
            initialized = true;
            LayoutInflater.from(context).inflate(R.layout.search_screen, this, true);
            searchView = (SearchView) findViewById(R.id.searchView);
            selView = (SelToView) findViewById(R.id.selTo);
            resultView = (SearchResult) findViewById(R.id.searchResult);
            searchView.setParentFrame(this);
            selView.setParentFrame(this);
            findViewById(R.id.resultLeft).setOnClickListener(this);
            // This leaves homeState now that resultView is set, showing the search panel and
            // hiding the other two.
            switchState(STATE_SEARCH);
            
            // The search panel's button is routed to onClick, which matches R.id.search_button to
            // open suggestions.
            Button btn = searchView.getButton();
            if (btn != null) {
                btn.setOnClickListener(this);
            }
        }
        
        if (show) {
            showSearchView();
        } else {
            hideSearchView();
        }
    }
    
    void switchState(int toState) {
        // Asking for the current state, or any state before inflation or after release, changes
        // nothing.
        if (state == toState || resultView == null) return;
        switch (toState) {
            case STATE_SEARCH: {
                selView.setShow(false);
                resultView.setShow(false);
                state = STATE_SEARCH;
                searchView.setShow(true);
                break;
            }
            case STATE_SUGGEST: {
                searchView.setShow(false);
                resultView.setShow(false);
                state = STATE_SUGGEST;
                selView.setShow(true);
                break;
            }
            case STATE_RESULT: {
                searchView.setShow(false);
                selView.setShow(false);
                state = STATE_RESULT;
                resultView.setShow(true);
                // The soft keyboard is hidden when results appear.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                break;
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // In suggestions, back returns to search. In results, a visible expand button is
                // hidden first, so it takes a second back press to reach search. In any other
                // state, false lets the caller handle the key.
                if (state == STATE_SUGGEST) {
                    switchState(STATE_SEARCH);
                } else if (state == STATE_RESULT) {
                    if (resultView.getExpandButton().getVisibility() == View.VISIBLE) {
                        resultView.getExpandButton().setVisibility(View.INVISIBLE);
                    } else {
                        switchState(STATE_SEARCH);
                    }
                } else {
                    return false;
                }
                return true;
            }
        }
        return false;
    }
    
    public void showSearchView() {
        if (searchView != null) searchView.onShow();
    }
    
    public void hideSearchView() {
        if (searchView != null) searchView.onHide();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button: { // switch to suggest
                switchState(STATE_SUGGEST);
                break;
            }
            case R.id.resultLeft: { // switch to search
                if (state == STATE_RESULT) {
                    switchState(STATE_SEARCH);
                }
                break;
            }
        }
    }
    
    public void showResults(int index) {
        switchState(STATE_RESULT);
        resultView.setTabIcon(index);
    }
    
    public void backToSearch() {
        switchState(STATE_SEARCH);
    }
    
    public void searchFor(String query) {
        startSearch(query, 0, true);
    }
    
    /**
     * With jump false the keyword and tab are updated without changing panels. The null check
     * covers calls made before inflation, when switchState has already returned without effect.
     */
    public void startSearch(String text, int qType, boolean jump) {
        if (jump) switchState(STATE_RESULT);
        if (resultView != null) {
            resultView.setTabIcon(qType);
            resultView.setKeyword(text);
        }
    }
    
    /**
     * Results are only reloaded while the results panel is showing.
     */
    public void refreshResults() {
        switch (state) {
            case STATE_RESULT: {
                resultView.loadCurrentPage(true);
                break;
            }
        }
    }
    
    public void release() {
        Logger.verbose("SearchFrame", "onDestroy");
        if (resultView != null) {
            resultView = null;
        }
        
        if (selView != null) {
            selView.resetSearch();
            selView = null;
        }
        
        if (searchView != null) {
            searchView.release();
            searchView = null;
        }
    }

    @Override
    public void notifyPageFinished() {
        // A page finishing in the web view brings the results panel forward.
        switchState(STATE_RESULT);
        
    }
}
