/*
 * Settings screen with two check boxes that mirror values in SettingsPrefs. It loads them in
 * onCreate and writes them back on every toggle.
 */
package qunar.platform.kit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;

import qunar.platform.controls.SettingCheckBox;
import qunar.platform.service.SettingsPrefs;

public class SetActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Both boxes are assigned in onCreate. onCheckedChanged reads them, so they must be set before
	 * any change event.
	 */
	SettingCheckBox autoSetupCheckBox, hintUpdateCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setact);
		autoSetupCheckBox = (SettingCheckBox) findViewById(R.id.cb_push);
		hintUpdateCheckBox = (SettingCheckBox) findViewById(R.id.cb_sound);
		autoSetupCheckBox.setChecked(SettingsPrefs.isAutoSetup(this));
		hintUpdateCheckBox.setChecked(SettingsPrefs.isHintUpdate(this));
		// The listeners are attached only after the stored values are applied. If they were
		// attached earlier, the initial setChecked calls would fire onCheckedChanged and write
		// back values that are only part-loaded.
		autoSetupCheckBox.setOnCheckedChangeListener(this);
		hintUpdateCheckBox.setOnCheckedChangeListener(this);
		setTitle(R.string.app_settings);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This session-tracking call is paired with the matching onPause call below, so each
		// visible period is opened and closed.
		com.umeng.a.SessionAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.SessionAnalytics.onPause(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both settings are rewritten on every change, whichever box fired. The cb_push box maps to
		// AutoSetup and the cb_sound box to HintUpdate.
		boolean isAutoSetup = autoSetupCheckBox.isChecked();
		boolean isHint = hintUpdateCheckBox.isChecked();
		SettingsPrefs.setAutoSetup(this, isAutoSetup);
		SettingsPrefs.setHintUpdate(this, isHint);
	}

}
