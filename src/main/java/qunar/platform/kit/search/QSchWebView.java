/*
 * A LinearLayout that wraps a QWebView, switching its own visibility and routing the back key into
 * the web view's history.
 */
package qunar.platform.kit.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import qunar.platform.kit.webview.QWebView;

public class QSchWebView extends LinearLayout {
    
    private QWebView webView;
    private Context context;
    
    public QSchWebView(Context context) {
        super(context);
        this.context = context;
    }
    
    public QSchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * The web view, if present, has its current view cleared whether the layout is shown or
     * hidden.
     */
    public void setShow(boolean show) {
        this.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            if (webView != null) webView.clearView();
        } else if (webView != null) {
            webView.clearView();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back in the web view's history and consumes the key; with no history
        // left the history is cleared and false lets the caller handle back.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            webView.clearHistory();
        }
        return false;
    }
}
