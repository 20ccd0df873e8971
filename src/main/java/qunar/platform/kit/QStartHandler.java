/*
 * On message 1 from QStartTimerTask, cancels and clears the activity's delay timer and task, then
 * launches the main activity. Both fields must still be non-null when the message arrives.
 */
package qunar.platform.kit;

import android.os.Handler;
import android.os.Message;

class QStartHandler extends Handler {
	
	final QStartActivity qStartActivity;
	QStartHandler(QStartActivity act_){
		qStartActivity = act_;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			qStartActivity.delayTimer.cancel();
			qStartActivity.delayTimer = null;
			qStartActivity.delayTask.cancel();
			qStartActivity.delayTask = null;
			qStartActivity.launchMainActivity();
			break;
		}
		super.handleMessage(msg);
	}
}
