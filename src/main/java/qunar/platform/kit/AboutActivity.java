/*
 * Shows the app's about screen: it reads this package's version name into the version label and
 * routes taps on its rows through onClick. A tap on the clear-cache row opens an OK/Cancel
 * confirmation dialog, but only when the row's label text was captured in onCreate. A tap on the
 * weibo row opens that page in the app's web view through AppUtils. The resume and pause hooks
 * report the session to the analytics library.
 */
package qunar.platform.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qunar.platform.app.AppUtils;

public class AboutActivity extends Activity implements View.OnClickListener {
	/**
	 * The clear row's label, read at the end of onCreate; onClick opens the confirmation dialog
	 * only while this is non-null.
	 */
	String cachedText;
	private String otherText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		setTitle(R.string.about_title);

		// current version
		String version = "";
		// If the package lookup throws, the version label is still filled, using the default value
		// set just above.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo("qunar.platform.kit", 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version)).setText(getString(R.string.version_hint, version));

		LinearLayout clearTipLayout = (LinearLayout) findViewById(R.id.viewclear);
		LinearLayout weiboLayout = (LinearLayout) findViewById(R.id.about_weibo_item);
		LinearLayout evalItem = (LinearLayout) findViewById(R.id.about_eval_item);
		clearTipLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		evalItem.setOnClickListener(this);

		TextView clearText = (TextView) findViewById(R.id.clear);
		TextView evalText = (TextView) findViewById(R.id.other);

		// getText returns a CharSequence, so these casts hold only while each label holds a plain
		// String and not styled text.
		cachedText = (String) clearText.getText();
		otherText = (String) evalText.getText();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported in pairs so the analytics session covers only the time
		// this screen is in front.
		com.umeng.a.SessionAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.SessionAnalytics.onPause(this);
	}

	/**
	 * Both dialog buttons are handled by listener objects that are given this activity.
	 */
	public void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.about_delete_cache_hint));
		builder.setTitle(R.string.msg_dialog_title);
		builder.setPositiveButton(R.string.button_ok, new AboutConfirmListener(this));
		builder.setNegativeButton(R.string.button_cancel, new AboutDismissListener(this));
		builder.create().show();
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the id of the clicked row; all three rows were given this listener in
		// onCreate.
		switch (view.getId()) {
		case R.id.viewclear:
			if (cachedText != null)
				showConfirmDialog();
			break;
		case R.id.about_weibo_item:
			AppUtils.openWebView(this, "http://weibo.cn/travelhub", true, true);
			break;
		default:
			// do nothing
		}
	}
}
