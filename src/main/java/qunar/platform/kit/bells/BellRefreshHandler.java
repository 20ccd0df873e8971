/*
 * Handles message 1, posted by BellTimerTask, by calling BellView.rotateAll on this handler's
 * thread; other codes do nothing.
 */
package qunar.platform.kit.bells;

import android.os.Handler;
import android.os.Message;

class BellRefreshHandler extends Handler {
	final BellView owner;
	BellRefreshHandler(BellView view){
		owner=view;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.rotateAll();
			break;
		}
		super.handleMessage(msg);
	}
	
}
