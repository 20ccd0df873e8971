/*
 * Dialog button handler that starts downloading every app listed in its saved parameter string
 * through the JS interface, then dismisses the dialog.
 */
package qunar.platform.kit.webview;

import android.content.DialogInterface;

class DownloadAllClickListener implements android.content.DialogInterface.OnClickListener {
	final QWebView.JSInterface jsInterface;
	final String downloadParams;

	DownloadAllClickListener(QWebView.JSInterface jsInterface,String downloadParams){
		this.jsInterface = jsInterface;
		this.downloadParams = downloadParams;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		jsInterface.download_all_ex(downloadParams);
		dialogInterface.dismiss();
	}
	
}
