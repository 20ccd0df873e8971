/*
 * Broadcast receiver whose onReceive ignores every intent it is given.
 */
package qunar.platform.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TIntervalReceiver extends BroadcastReceiver {
	
	private Context context = null;
	
	public TIntervalReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
