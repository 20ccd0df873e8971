/*
 * Turns page load progress and title changes into calls to the host QWebView's
 * notifyPageDelayFinished.
 */
package qunar.platform.kit.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import qunar.platform.app.Logger;

/**
 * 网页加载进度与标题变化的监听
 */
class ProgressChromeClient extends WebChromeClient {
	final QWebView webView;

	ProgressChromeClient(QWebView qWebView) {
		webView = qWebView;
	}

	@Override
	public void onProgressChanged(WebView webView, int newProgress) {
		// At 100 or more the page gets focus and the notification is forced; any lower value or a
		// received title sends an unforced one.
		if (newProgress >= 100) {
			webView.requestFocus();
			this.webView.notifyPageDelayFinished(true);
		} else {
			this.webView.notifyPageDelayFinished(false);
		}
	}

	@Override
	public void onReceivedTitle(WebView webView, String str) {
		Logger.verbose("QWebView",
				"test onReceivedTitle.............................");
		this.webView.notifyPageDelayFinished(false);
	}
}
