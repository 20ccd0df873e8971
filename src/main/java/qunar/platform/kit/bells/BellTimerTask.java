/*
 * Runs on the Timer's background thread on each tick and posts message 1 to the view's handler.
 */
package qunar.platform.kit.bells;

import java.util.TimerTask;

class BellTimerTask extends TimerTask {
	
	final BellView owner;
	BellTimerTask(BellView view){
		owner = view;
	}
	
	@Override
	public void run() {	
		owner.handler.obtainMessage(1).sendToTarget();
	}
	
}
