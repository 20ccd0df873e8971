/*
 * Handles the confirm button of an upgrade dialog. It dismisses the dialog and tries
 * installSelfUpdate; when that returns false it calls startUpgrade(true). Either way it then sends
 * message 3 to the manager's handler.
 */
package qunar.platform.service;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ConfirmClickListener implements OnClickListener {
    final AppUpgradeManager dialog;

    ConfirmClickListener(AppUpgradeManager dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        if (!dialog.installSelfUpdate()) {
            dialog.startUpgrade(true);
        }
        dialog.handler.obtainMessage(3).sendToTarget();
    }
}
