/*
 * View click handler whose only effect is dismissing the dialog it was built with; the
 * DownloadAdapter passed in is kept but not read here.
 */
package qunar.platform.kit.mine;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final DownloadAdapter adapter;
    final Dialog dialog;

    DialogDismissListener(DownloadAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
