package qunar.platform.kit;

import android.content.DialogInterface;

class FeedbackAlertListener implements DialogInterface.OnClickListener {

	final FeedbackActivity feedbackActivity;
	FeedbackAlertListener(FeedbackActivity act_){
		feedbackActivity = act_;
	}
	
	/**
	 * Any button, whatever its value of which, only dismisses the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
