package qunar.platform.service;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class InstallClickListener implements OnClickListener {

    final AppUpgradeManager dialog;

    InstallClickListener(AppUpgradeManager dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        SettingsPrefs.setMinUpdateVerCode(dialog.context, dialog.latestVersionCode);
    }

}
