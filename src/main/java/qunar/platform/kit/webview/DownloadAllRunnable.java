/*
 * Removes the fixed download_all command prefix by its length and sends the rest to the host
 * client's downloadAll; the prefix text itself is not checked.
 */
package qunar.platform.kit.webview;

class DownloadAllRunnable implements Runnable {
	final QWebView.JSInterface jsInterface;
	final String downloadAllParams;
	DownloadAllRunnable(QWebView.JSInterface jsInterface,String downloadAllParams){
		this.jsInterface = jsInterface;
		this.downloadAllParams = downloadAllParams;
	}
	@Override
	public void run() {
		String downAllContent = downloadAllParams.substring("appclient:download_all?".length());
		jsInterface.webView.mQWebviewClient.downloadAll(downAllContent);
	}
}
