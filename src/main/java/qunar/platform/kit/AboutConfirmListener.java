package qunar.platform.kit;

import android.content.DialogInterface;

import java.io.File;

import qunar.platform.app.FileUtil;

class AboutConfirmListener implements DialogInterface.OnClickListener {

	final AboutActivity aboutActivity;
	AboutConfirmListener(AboutActivity act_){
		aboutActivity = act_;
	}
	
	/**
	 * Dismisses the dialog and deletes the files in the app's cache directory.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		File[] files = aboutActivity.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				FileUtil.deleteFile(file.getAbsolutePath());
			}
		}
	}

}
