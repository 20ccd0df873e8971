/*
 * Wraps a QWebView that starts loading a fixed page as soon as the view is constructed, and passes
 * the web view's cancel image on to DiscoverView. Activation toggles visibility and the web view's
 * camel animation. The back key steps back through the page history when there is one.
 */
package qunar.platform.kit.discover;

import qunar.platform.kit.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import qunar.platform.kit.webview.QWebView;

public class SpecialView extends LinearLayout {
    private QWebView webView;
    private Context context;
    private ImageView cancelImage;
    private Boolean shown = false;

    public SpecialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating in the constructor means the web view and cancel image exist before
        // DiscoverView asks for them.
        LayoutInflater.from(this.context).inflate(R.layout.special_view, this);

        webView = (QWebView) this.findViewById(R.id.specialWeb);
        webView.loadUrl("http://client.travel.example/app/ztlist", true);
        cancelImage = webView.getCancelImageView();

    }

    public void setActive(boolean active) {
        setVisibility(active ? View.VISIBLE : View.GONE);
        if (active) {
            webView.startCamelAnim();
        } else {
            webView.stopCamelAnim();
        }

        if (!shown) {
            shown = true;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns false when there is no history, so the back key reaches the caller.
            if (webView.canGoBack()) {
                webView.goBack();
                handled = true;
            }
        }
        return handled;
    }

    public void reloadPage() {
        webView.reloadWithNoUa();
    }

    public void destroyWebView() {
        // The null check makes repeated calls do nothing.
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    public ImageView getCancelImage() {
        return this.cancelImage;
    }
}
