/*
 * Removes the install command prefix by length and hands the remaining '#'-separated props to
 * applyAppProps on the host client.
 */
package qunar.platform.kit.webview;

class InstallRunnable implements Runnable {
	final QWebView.JSInterface jsInterface;
	final String installParams;
	InstallRunnable(QWebView.JSInterface jsInterface,String installParams){
		this.jsInterface = jsInterface;
		this.installParams = installParams;
	}
	@Override
	public void run() {
		String instalContent = installParams.substring("appclient:install?".length());
		jsInterface.webView.mQWebviewClient.applyAppProps(instalContent);
	}
}
