/*
 * Handles taps in the folder long-press popup. Position 0 clears the folder's shortcut hint and
 * creates a home-screen shortcut named after the adapter's current folder, with its icon resource
 * and the app-wide ServiceBootstrap context. Any tap then dismisses the popup.
 */
package qunar.platform.kit.mine;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import qunar.platform.app.ServiceBootstrap;
import qunar.platform.app.ShortcutHelper;
import qunar.platform.service.AppFolderManager;

class ShortcutItemClickListener implements AdapterView.OnItemClickListener {
	final FolderAppsAdapter adapter;
	final Dialog dialog;

	ShortcutItemClickListener(FolderAppsAdapter adapter, Dialog dialog) {
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		switch (position) {
		case 0:

			// adapter.folder is the folder that showActionDialog stored just before opening this
			// popup.
			AppFolderManager.getInstance().clearShortcutHint(adapter.folder);
			int res = adapter.folder.getFolderIconRes();
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
					ServiceBootstrap.context, res);
			ShortcutHelper.createShortcut(ServiceBootstrap.context,
					adapter.folder.title, iconRes);
			break;
		}
		dialog.dismiss();
	}
}
