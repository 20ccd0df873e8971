/*
 * Positive-button handler for the folder shortcut prompt: it dismisses the dialog, then asks
 * ShortcutHelper for a home-screen shortcut named after the activity's folder, using that folder's
 * icon resource.
 */
package qunar.platform.kit.mine;

import android.content.DialogInterface;
import android.content.Intent;

import qunar.platform.app.ShortcutHelper;

class CreateShortcutDialogListener implements DialogInterface.OnClickListener {
	final FolderAppsActivity activity;
	
	CreateShortcutDialogListener(FolderAppsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// activity.folder is non-null here because showSetupDialog only builds this dialog for an
		// existing folder.
		int res = activity.folder.getFolderIconRes();
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(activity, res);
		ShortcutHelper.createShortcut(activity, activity.folder.title, iconRes);
	}
}
