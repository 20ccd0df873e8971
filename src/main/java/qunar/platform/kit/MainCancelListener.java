/*
 * Dismisses the dialog, then pauses every download through the shared DownloadAppService instance,
 * whichever button was pressed.
 */
package qunar.platform.kit;

import android.content.DialogInterface;

import qunar.platform.service.DownloadAppService;

class MainCancelListener implements DialogInterface.OnClickListener {

		final MainActivity mainActivity;
		MainCancelListener(MainActivity act_){
			mainActivity = act_;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			DownloadAppService.getInstance().pauseAll();
		}
	}
