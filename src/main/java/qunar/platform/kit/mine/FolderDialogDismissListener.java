/*
 * Click handler for the folder popup's close control that dismisses the dialog; the
 * FolderAppsAdapter it receives is stored but not read here.
 */
package qunar.platform.kit.mine;

import android.app.Dialog;
import android.view.View;

class FolderDialogDismissListener implements View.OnClickListener {
    final FolderAppsAdapter adapter;
    final Dialog dialog;

    FolderDialogDismissListener(FolderAppsAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
