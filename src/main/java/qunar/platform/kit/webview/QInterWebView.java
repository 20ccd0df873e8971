/*
 * WebView with JavaScript enabled, scrollbars overlaid on content and its own page client, which
 * asks for focus on any touch before normal touch handling.
 */
package qunar.platform.kit.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class QInterWebView extends WebView {
	private Context context;	
	private InterWebViewClient webViewClient;
	public QInterWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		this.setVerticalScrollbarOverlay(true);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);		
		
		webViewClient = new InterWebViewClient(this,this.context,this);
		this.setWebViewClient(webViewClient);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.isFocused()) {
			requestFocus();
		}
			
		return super.onTouchEvent(event);
	}
}
