/*
 * Dismisses the dialog and calls startUpgrade(false) on the AppUpgradeManager this listener was
 * built with.
 */
package qunar.platform.service;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class UpgradeClickListener implements OnClickListener {

    final AppUpgradeManager dialog;

    UpgradeClickListener(AppUpgradeManager dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        dialog.startUpgrade(false);
    }
}
