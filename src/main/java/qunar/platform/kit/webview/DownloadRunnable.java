/*
 * Removes the download command prefix by length and calls downloadApp without verify, so a
 * repeated click pauses a running task.
 */
package qunar.platform.kit.webview;

class DownloadRunnable implements Runnable {
	final QWebView.JSInterface jsInterface;
	final String downloadParams;
	DownloadRunnable(QWebView.JSInterface jsInterface,String downloadParams){
		this.jsInterface = jsInterface;
		this.downloadParams = downloadParams;
	}

	@Override
	public void run() {
		String downContent = downloadParams.substring("appclient:download?".length());
		jsInterface.webView.mQWebviewClient.downloadApp(downContent, false);
	}
}
