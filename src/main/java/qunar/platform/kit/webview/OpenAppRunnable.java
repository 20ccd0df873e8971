/*
 * Removes the open command prefix, including its packagename key, by length, launches that
 * package, and reports the click with code 3 and an empty search key.
 */
package qunar.platform.kit.webview;

import qunar.platform.app.AppUtils;
import qunar.platform.service.ClientLogger;

class OpenAppRunnable implements Runnable {
	final QWebView.JSInterface jsInterface;
	final String openParams ;
	OpenAppRunnable(QWebView.JSInterface jsInterface,String openParams){
		this.jsInterface = jsInterface;
		this.openParams = openParams;
	}
	@Override
	public void run() {
		String openContent = openParams.substring("appclient:open?#packagename=".length());
		AppUtils.launchApp(jsInterface.webView.getContext(), openContent);
		ClientLogger.getInstance().reportWebviewButtonClick("", openContent, 3);
	}
}
