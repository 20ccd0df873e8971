package qunar.platform.service;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class CancelClickListener implements OnClickListener {

    final AppUpgradeManager dialog;

    CancelClickListener(AppUpgradeManager dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        dialog.startUpgrade(false);
    }
}
