/*
 * Click handler for toolbar actions chosen by action code, each going through the global service.
 * Action 0 leaves the keyboard for the settings screen: it dismisses the picker dialog, finishes a
 * still-live trial activity, hides the keyboard, starts settings and schedules a delayed task.
 * Actions 1 and 2 send Ctrl+A and Ctrl+C to the app, and every other code sends Ctrl+V.
 */
package app.ime;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.lorvovan.android.TrialActivity;
import com.lorvovan.android.preference.SettingsActivity;
import com.lorvovan.android.softKeyboard.MixedChineseKeyboard;

import java.lang.ref.Reference;

public final class ToolbarActionListener implements View.OnClickListener {
	public final int action;

	public ToolbarActionListener(int action) {
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
		case 0: {
			CangjieInputService service = AppGlobals.getService();
			service.pickerDialog.dismiss();
			// The service must be a MixedChineseKeyboard here, or this cast throws.
			MixedChineseKeyboard keyboard = (MixedChineseKeyboard)service;
			Reference instanceRef = TrialActivity.activeInstance;
			// The trial activity is held weakly; if it was collected or never opened, there is
			// nothing to finish.
			Activity trialActivity = instanceRef != null ? (TrialActivity)instanceRef.get() : null;
			if (trialActivity != null) {
				trialActivity.finish();
			}
			keyboard.hideKeyboard();
			Intent intent = new Intent(keyboard, SettingsActivity.class);
			// NEW_TASK is needed because a service, not an activity, starts the settings screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			keyboard.startActivity(intent);
			AppGlobals.scheduleDelayedTask();
		} break;
		case 1: {
			CangjieInputService service = AppGlobals.getService();

			// Ctrl+A
			int keyCode = KeyEvent.KEYCODE_A;

			// Each shortcut is four events in this order: Ctrl down, key down and key up both
			// carrying META_CTRL_ON, then Ctrl up, so the app sees the key while Ctrl is held.
			service.sendKeyEventToApp(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
			service.sendKeyEventToApp(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
			service.sendKeyEventToApp(new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_CTRL_ON));
			service.sendKeyEventToApp(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT));
		} break;
		case 2: {
			CangjieInputService service = AppGlobals.getService();

			// Ctrl+C
			int keyCode = KeyEvent.KEYCODE_C;

			service.sendKeyEventToApp(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
			service.sendKeyEventToApp(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
			service.sendKeyEventToApp(new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_CTRL_ON));
			service.sendKeyEventToApp(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT));
		} break;
		// Any action other than 0, 1 or 2 lands here and pastes.
		default: {
			CangjieInputService service = AppGlobals.getService();

			// Ctrl+V
			int keyCode = KeyEvent.KEYCODE_V;

			service.sendKeyEventToApp(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
			service.sendKeyEventToApp(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
			service.sendKeyEventToApp(new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_CTRL_ON));
			service.sendKeyEventToApp(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT));
		} break;
		}
	}
}
