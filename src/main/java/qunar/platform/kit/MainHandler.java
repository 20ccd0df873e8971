/*
 * Runs MainActivity's message codes on the handler's thread: 1 opens the upgrade dialog, 2 ends
 * the whole process, 3 finishes the activity, and any other code is ignored.
 */
package qunar.platform.kit;

import android.os.Handler;
import android.os.Message;

import qunar.platform.service.AppUpgradeManager;

class MainHandler extends Handler {

		final MainActivity mainActivity;

		MainHandler(MainActivity act_) {
			mainActivity = act_;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AppUpgradeManager.getInstance().showUpgradeDialog(mainActivity, false, true);
				break;
			case 2:
				System.exit(0);
				break;
			case 3:
				mainActivity.finish();
				break;
			}
			super.handleMessage(msg);
		}
	}
