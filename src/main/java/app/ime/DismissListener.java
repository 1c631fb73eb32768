/*
 * Undoes what a dialog's showing set up once it is dismissed. Kind 0 removes bit 2 from the
 * service's visibleComponent flags, reversing VisibilityShowListener. Kind 1 drops the
 * preference's dialog reference so its next click builds a new dialog, and other kinds do nothing.
 */
package app.ime;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.lorvovan.android.preference.CustomListPreference;

import util.StringUtils;

/**
 * Dismiss handler whose kind decides the target's type: 0 is the input service, 1 a list
 * preference.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
	public final int kind;
	public final Object target;

	public DismissListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		switch (kind) {
		case 0: {
			CangjieInputService inputService = (CangjieInputService)target;
			// Only bit 2 is cleared; for example, flags 3 become 1.
			inputService.visibleComponent &= ~2;
			StringUtils.log("visibleComponent",
					"Changed to " + inputService.visibleComponent + " [4036]");
		} break;
		case 1: {
			CustomListPreference preference = (CustomListPreference)target;
			preference.dialogRef = null;
		} break;
		}
	}
}
