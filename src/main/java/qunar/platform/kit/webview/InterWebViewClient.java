/*
 * Web view client for an embedded view that keeps one fixed URL inside itself and opens every
 * other link in a separate web view.
 */
package qunar.platform.kit.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import qunar.platform.app.AppUtils;
import qunar.platform.app.Logger;

final class InterWebViewClient extends WebViewClient{
	private final String tag;
	final QInterWebView webView;
	Context context;
	QInterWebView hostView;

	InterWebViewClient(QInterWebView webview,Context context,QInterWebView hostView) {
		webView = webview;
		tag = "QInterWebViewClient";
		this.context = context;
		this.hostView = hostView;
	}

	 public final boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        Logger.verbose("QInterWebViewClient", url);
	        boolean result = false;
	        // The comparison ignores case; for this URL the default handling returns false, so
	        // this view loads it, while any other URL is opened elsewhere and true stops this view
	        // from navigating.
	        if(url.equalsIgnoreCase("http://client.travel.example/app/ztlist")){
	        	result = super.shouldOverrideUrlLoading(view,url);
	        }else{
	        	AppUtils.openWebView(context,url,false,false);
	        	result = true;
	        }
	        return result;
	    }
}
