/*
 * Handles the "later" button of an upgrade dialog: it dismisses the dialog and sends message 2 to
 * the manager's handler.
 */
package qunar.platform.service;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class LaterClickListener implements OnClickListener {
    final AppUpgradeManager dialog;

    LaterClickListener(AppUpgradeManager manager) {
        super();
        dialog = manager;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        dialog.handler.obtainMessage(2).sendToTarget();
    }

}
