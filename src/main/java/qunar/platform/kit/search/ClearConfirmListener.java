/*
 * Confirm-button handler for the clear-history dialog: it dismisses the dialog, then empties the
 * stored history through the owner's adapter, which refreshes the list.
 */
package qunar.platform.kit.search;

import android.content.DialogInterface;

class ClearConfirmListener implements DialogInterface.OnClickListener {
    final SelToView owner;

    ClearConfirmListener(SelToView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.adapter.clearHistory();

    }

}
