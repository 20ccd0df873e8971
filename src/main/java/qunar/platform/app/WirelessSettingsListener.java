/*
 * Dialog button listener that dismisses the dialog and opens the system wireless settings screen,
 * falling back to the main Settings screen when the first launch throws.
 */
package qunar.platform.app;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

final class WirelessSettingsListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		boolean valid = true;
		Intent intent = new Intent("/");
		ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
		intent.setComponent(cm);
		intent.setAction("android.intent.action.VIEW");
		// Started from ServiceBootstrap.context rather than an Activity, so FLAG_ACTIVITY_NEW_TASK
		// is needed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ServiceBootstrap.context.startActivity(intent);
		} catch (Exception e) {
			valid = false;
		}

		// Reached only when the wireless screen could not be started; an exception from this
		// fallback is swallowed, so the click may open nothing.
		if (!valid) {
			try {

				Intent newIntent = new Intent("/");
				ComponentName cm2 = new ComponentName("com.android.settings", "com.android.settings.Settings");
				newIntent.setComponent(cm2);
				newIntent.setAction("android.intent.action.VIEW");
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				ServiceBootstrap.context.startActivity(newIntent);
			} catch (Exception e) {
			}
		}
	}

}
