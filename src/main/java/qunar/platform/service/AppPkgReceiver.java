/*
 * Receives package added, removed and replaced broadcasts and records each in a static map from
 * the intent's data string to an action code. It then hands the batch to AppPackageManager.
 * Additions and replacements flush the map at once. Removals post message 1 with a two-second
 * delay to the ReceiverHandler built on this receiver. Because the map is keyed by data string, a
 * later broadcast for the same package overwrites the pending code, so only the last change per
 * package is dispatched.
 */
package qunar.platform.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qunar.platform.app.Logger;

public class AppPkgReceiver extends BroadcastReceiver {
	/**
	 * Static, so changes queued through one receiver instance are still present when another
	 * instance flushes them.
	 */
	private static HashMap pendingChanges = new HashMap();

	Handler handler = new ReceiverHandler(this);

	public AppPkgReceiver() {
		Logger.verbose("AppPkgReceiver", "AppPkgReceiver AppPkgReceiver");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean update = false;
		boolean delayed = false;
		String action = intent.getAction();
		if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) { // 注意大小写
			Logger.verbose("AppPkgReceiver",
					"onReceive android.intent.action.PACKAGE_ADDED");
			pendingChanges.put(intent.getDataString(), 1);
			update = true;
			delayed = false;
		} else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
			Logger.verbose("AppPkgReceiver",
					"onReceive android.intent.action.PACKAGE_REMOVED");
			pendingChanges.put(intent.getDataString(), 2);
			update = true;
			// During the delay, an ADDED or REPLACED broadcast for the same package overwrites
			// code 2 and flushes at once, so an upgrade is not dispatched as a removal.
			delayed = true;
		} else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
			Logger.verbose("AppPkgReceiver",
					"onReceive android.intent.action.PACKAGE_REPLACED");
			pendingChanges.put(intent.getDataString(), 3);
			update = true;
			delayed = false;
		} else {
			Logger.verbose("AppPkgReceiver",
					"onReceive else" + intent.getDataString());
		}
		if (update) {
			if (delayed) {
				Message newMsg = new Message();
				newMsg.what = 1;
				handler.sendMessageDelayed(newMsg, 2 * 1000);
			} else {
				flushPendingChanges();
			}
		}
	}

	void flushPendingChanges() {
		Logger.verbose("AppPkgReceiver", "SendPkgMsg size:" + pendingChanges.size());
		// Entries are visited in HashMap order, not arrival order; the map is cleared only after
		// all of them have been dispatched.
		Iterator it = pendingChanges.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			int action = (Integer) entry.getValue();
			Logger.verbose("AppPkgReceiver", "onReceive Sendmsg:" + key + "--"
					+ action);
			// 1: added, 2: removed, 3: replaced
			switch (action) {
				case 1:
					AppPackageManager.getInstance().onPackageAdded(key);
					break;
				case 2:
					AppPackageManager.getInstance().onPackageRemoved(key);
					break;
				case 3:
					AppPackageManager.getInstance().onPackageReplaced(key);
					break;
			}
		}
		pendingChanges.clear();
	}
}
