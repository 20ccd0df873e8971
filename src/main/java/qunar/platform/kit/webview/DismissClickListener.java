/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package qunar.platform.kit.webview;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {
	final QWebView.JSInterface jsInterface;
	DismissClickListener(QWebView.JSInterface jsInterface) {
		this.jsInterface = jsInterface;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
