/*
 * Dismisses the upgrade dialog and stores the manager's latestVersionCode in SettingsPrefs as the
 * minimum update version code, using the manager's context.
 */
package qunar.platform.service;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SkipVersionClickListener implements OnClickListener {

    final AppUpgradeManager dialog;

    SkipVersionClickListener(AppUpgradeManager dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        SettingsPrefs.setMinUpdateVerCode(dialog.context, dialog.latestVersionCode);
    }

}
