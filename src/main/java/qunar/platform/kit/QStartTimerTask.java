/*
 * Runs on the Timer's background thread and forwards each run as message 1 to the activity's
 * uiHandler.
 */
package qunar.platform.kit;

import android.os.Message;

import java.util.TimerTask;

class QStartTimerTask extends TimerTask {
	
	final QStartActivity qStartActivity;
	QStartTimerTask(QStartActivity act_){
		qStartActivity = act_;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		qStartActivity.uiHandler.sendMessage(msg);
	}
}
