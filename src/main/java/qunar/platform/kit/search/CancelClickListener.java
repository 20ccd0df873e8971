/*
 * Dialog button handler that only dismisses the dialog it is attached to and changes no search
 * state; SelToView uses it for the cancel button of the clear-history dialog.
 */
package qunar.platform.kit.search;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SelToView owner;

    CancelClickListener(SelToView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
