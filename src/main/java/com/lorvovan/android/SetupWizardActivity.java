/*
 * Walks the user through turning the keyboard on. It checks whether an input method from this
 * package is enabled. If not, it shows a toast and opens the system input method settings;
 * otherwise it opens SettingsActivity and finishes. The static setupState records which branch
 * ran. Each time the window regains focus the check is rerun, so setup either moves on or a dialog
 * asks whether to leave with the keyboard still disabled.
 */
package com.lorvovan.android;

import app.keyboard.task.DialogClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lorvovan.android.preference.SettingsActivity;

public class SetupWizardActivity extends FragmentActivity {
    public AlertDialog exitConfirmDialog = null;
    public boolean launchedFromSetup = false;
    public long nextFocusCheckTime = 0;
    // 1: waiting for the keyboard to be enabled, 2: settings opened
    public static int setupState;

    /**
     * Matches by package name only, so any input method this package declares counts as enabled.
     */
    public static boolean isInputMethodEnabled(Context context, InputMethodManager inputMethodManager) {
        String packageName = context.getPackageName();
        for (InputMethodInfo packageName2 : inputMethodManager.getEnabledInputMethodList()) {
            if (packageName.equals(packageName2.getPackageName())) {
                return true;
            }
        }
        return false;
    }

	public final void advanceSetup() {
		// An instance started with the setup_wizard_intent extra never drives the flow, either
		// from onCreate or from later focus changes.
		if (this.launchedFromSetup) {
			return;
		}
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isInputMethodEnabled = isInputMethodEnabled(this, inputMethodManager);

        Thread.yield();
		// Disk reads are allowed on this thread while activities are started. The finally block
		// restores the earlier policy even if a start throws.
		StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
		try {
            if (!isInputMethodEnabled) {
                setupState = 1;
                Toast makeText = Toast.makeText(this, "Please Enable the Keyboard", 1);
                if (Build.VERSION.SDK_INT < 30) {
                    makeText.setGravity(17, 0, 0);
                }
                makeText.show();
                Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                intent.putExtra("setup_wizard_intent", true);
                intent.addFlags(268468224);
                startActivityForResult(intent, 0);
                isInputMethodEnabled(this, inputMethodManager);
            } else {
                setupState = 2;
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.addFlags(335577088);
                intent.putExtra("setup_wizard_intent", true);
                startActivityForResult(intent, 0);
                finish();
            }
        }
        finally {
			StrictMode.setThreadPolicy(originalPolicy);
		}
        Thread.yield();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("setup_wizard_intent", false)) {
            this.launchedFromSetup = true;
            return;
        }
        advanceSetup();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (System.currentTimeMillis() < this.nextFocusCheckTime) {
                return;
            }
            // Throttles the check. Focus gained at 1000 ms sets the next allowed check to 1176 ms,
            // so a second focus event at 1100 ms returns early.
            this.nextFocusCheckTime = System.currentTimeMillis() + 176;
            boolean isInputMethodEnabled = isInputMethodEnabled(this, (InputMethodManager) getSystemService("input_method"));
            int i = setupState;
            // Case by case: state 0, or state 1 with the keyboard now enabled, advances. State 1
            // with the keyboard still disabled shows the exit dialog. State 2 does nothing.
            if ((i != 1 || isInputMethodEnabled) && i != 2) {
                advanceSetup();
            } else if (i == 1) {
                // The dialog is built once and reused on later focus gains.
                if (this.exitConfirmDialog == null) {
                    this.exitConfirmDialog = new AlertDialog.Builder(this).setMessage("Are you sure to exit without enabling the keyboard?").setPositiveButton("YES", new DialogClickListener(1, this)).setNegativeButton("NO", new DialogClickListener(0, this)).setCancelable(false).create();
                }
                this.exitConfirmDialog.show();
            }
        }
    }
}
