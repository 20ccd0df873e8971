/*
 * Handles taps in an app's action popup list. Position 0 is the only action. If the app is in the
 * installed state, it deletes the app's saved file and starts its uninstall; otherwise it stops
 * the adapter's tracking. Any tap, at any position, then dismisses the dialog.
 */
package qunar.platform.kit.mine;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import qunar.platform.app.AppUtils;
import qunar.platform.app.FileUtil;
import qunar.platform.service.DownloadState;
import qunar.platform.service.DownloadTaskItem;

class AppActionClickListener implements AdapterView.OnItemClickListener {
	final DownloadAdapter adapter;
	final Dialog dialog;
	final DownloadTaskItem app;

	AppActionClickListener(DownloadAdapter adapter, DownloadTaskItem app,
			Dialog dialog) {
		this.adapter = adapter;
		this.app = app;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			// The installed state decides between removing the app and only stopping the adapter's
			// tracking.
			if (app.checkDownloadState() == DownloadState.Down_Setuped) {
				FileUtil.deleteFile(app.savePath);
				AppUtils.uninstallApp(adapter.context, app.packageName);
			} else {
				adapter.stopTracking();
			}
			break;
		}
		dialog.dismiss();
	}
}
