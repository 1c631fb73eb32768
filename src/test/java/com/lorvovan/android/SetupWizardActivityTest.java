/*
 * Builds SetupWizardActivity twice: first with no keyboard enabled, then with this app's
 * MixedChineseKeyboard enabled. Each time it checks which screen the wizard launches and the
 * static setupState it leaves.
 */
package com.lorvovan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lorvovan.android.preference.SettingsActivity;
import com.lorvovan.android.softKeyboard.MixedChineseKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {

    @Test
    public void aKeyboardNotYetEnabledIsSentToTheSystemSettingsAnEnabledOneToSettings() {
        SetupWizardActivity first = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        // The next started intent is read from each activity's own shadow, so the first launch
        // cannot be mistaken for the second.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, next.getAction());
        // setupState is static, so the 1 written here is still there when the second activity
        // starts; the second assertion sees it moved on to 2.
        assertEquals(1, SetupWizardActivity.setupState);

        Context context = RuntimeEnvironment.getApplication();
        // The package name and class name identify this keyboard to the manager; the label is only
        // display text.
        InputMethodInfo ours = new InputMethodInfo(context.getPackageName(), MixedChineseKeyboard.class.getName(), "Cangjie", null);
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(ours));
        SetupWizardActivity second = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Once the keyboard is enabled, the wizard hands off to SettingsActivity and finishes
        // itself.
        assertTrue(second.isFinishing());
        assertEquals(2, SetupWizardActivity.setupState);
    }
}
