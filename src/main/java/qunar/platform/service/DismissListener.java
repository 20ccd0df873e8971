/*
 * Dialog button handler that closes the dialog on any press, holding the DownloadAppService it was
 * built with.
 */
package qunar.platform.service;

import android.content.DialogInterface;

class DismissListener implements android.content.DialogInterface.OnClickListener {

	final DownloadAppService service;

	DismissListener(DownloadAppService service) {
		this.service = service;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
