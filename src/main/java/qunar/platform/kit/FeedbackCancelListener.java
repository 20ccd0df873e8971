/*
 * Closes the dialog when any of its buttons is clicked; nothing is done with the FeedbackActivity
 * it holds.
 */
package qunar.platform.kit;

import android.content.DialogInterface;

class FeedbackCancelListener implements DialogInterface.OnClickListener {

	final FeedbackActivity feedbackActivity;
	FeedbackCancelListener(FeedbackActivity act_){
		feedbackActivity = act_;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
