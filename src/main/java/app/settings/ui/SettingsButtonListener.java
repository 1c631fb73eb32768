/*
 * Routes a settings button click to one of four SettingsActivity handlers by kind. Kind 0 goes to
 * system settings, 1 to the IME test and 2 to IME selection. Any other kind goes to the preference
 * reset.
 */
package app.settings.ui;

import android.view.View;

import com.lorvovan.android.preference.SettingsActivity;

// Settings activity button onClick method references.
public final class SettingsButtonListener implements View.OnClickListener {
	public final int kind;
	public final SettingsActivity activity;

	public SettingsButtonListener(SettingsActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (kind) {
		case 0:
			activity.systemSettingButtonOnClick(view);
			break;
		case 1:
			activity.testImeButtonOnClick(view);
			break;
		case 2:
			activity.selectIMEButtonOnClick(view);
			break;
		default:
			activity.resetPrefButtonOnClick(view);
		}
	}
}
