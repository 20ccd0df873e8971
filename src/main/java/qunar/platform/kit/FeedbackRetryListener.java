package qunar.platform.kit;

import android.content.DialogInterface;

class FeedbackRetryListener implements DialogInterface.OnClickListener {

	final FeedbackActivity feedbackActivity;
	FeedbackRetryListener(FeedbackActivity act_){
		feedbackActivity = act_;
	}
	
	/**
	 * Dismisses the failure dialog and sends the same text again; the text was not cleared.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		feedbackActivity.onClick(null);
	}

}
