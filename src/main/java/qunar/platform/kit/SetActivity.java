package qunar.platform.kit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;

import qunar.platform.controls.SettingCheckBox;
import qunar.platform.service.SettingsPrefs;

/**
 * Settings screen with two checkboxes. Their state is loaded from SettingsPrefs and written back
 * whenever either one changes.
 */
public class SetActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	SettingCheckBox pushCheckBox, soundCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setact);
		pushCheckBox = (SettingCheckBox) findViewById(R.id.cb_push);
		soundCheckBox = (SettingCheckBox) findViewById(R.id.cb_sound);
		pushCheckBox.setChecked(SettingsPrefs.isAutoSetup(this));
		soundCheckBox.setChecked(SettingsPrefs.isHintUpdate(this));
		// Listeners are attached only after the saved values are applied, so loading them does not
		// write them back.
		pushCheckBox.setOnCheckedChangeListener(this);
		soundCheckBox.setOnCheckedChangeListener(this);
		setTitle(R.string.app_settings);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.SessionAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.SessionAnalytics.onPause(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Both settings are rewritten on every change, whichever box fired. The push box maps to
		// AutoSetup and the sound box to HintUpdate.
		boolean isPush = pushCheckBox.isChecked();
		boolean isHint = soundCheckBox.isChecked();
		SettingsPrefs.setAutoSetup(this, isPush);
		SettingsPrefs.setHintUpdate(this, isHint);
	}

}
