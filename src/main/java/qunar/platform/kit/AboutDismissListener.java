/*
 * Closes the dialog when any of its buttons is clicked; nothing is done with the AboutActivity it
 * holds.
 */
package qunar.platform.kit;

import android.content.DialogInterface;

class AboutDismissListener implements DialogInterface.OnClickListener {

	final AboutActivity aboutActivity;
	AboutDismissListener(AboutActivity act_){
		aboutActivity = act_;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
