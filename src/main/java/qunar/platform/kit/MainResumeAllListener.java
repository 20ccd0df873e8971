/*
 * Dismisses the dialog, then resumes every download through the shared DownloadAppService
 * instance, whichever button was pressed.
 */
package qunar.platform.kit;

import android.content.DialogInterface;

import qunar.platform.service.DownloadAppService;

class MainResumeAllListener implements DialogInterface.OnClickListener {

		final MainActivity mainActivity;
		MainResumeAllListener(final MainActivity act_){
			mainActivity = act_;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			DownloadAppService.getInstance().resumeAll();
		}
	}
