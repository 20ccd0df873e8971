/*
 * Dialog button handler whose click only dismisses the dialog; FolderAppsActivity attaches it to
 * the negative button of its shortcut prompt.
 */
package qunar.platform.kit.mine;

import android.content.DialogInterface;

class ActivityDismissListener implements DialogInterface.OnClickListener {
	final FolderAppsActivity activity;
	
	ActivityDismissListener(FolderAppsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
