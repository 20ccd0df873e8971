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
	 * Dismisses the dialog and deletes what the app's cache directory holds, folders with their
	 * contents.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		deleteContents(aboutActivity.getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteContents(file);
				FileUtil.deleteFile(file.getAbsolutePath());
			}
		}
	}

}
