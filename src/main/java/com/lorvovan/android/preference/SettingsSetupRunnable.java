/*
 * Finishes the settings screen once the preferences are loaded. It shows the VM's maximum heap in
 * MB and, when that heap is below the memMinLimit resource, disables the full-height option and
 * forces it off. It then attaches the version and font dialog listeners and makes the fragment
 * container visible. SettingsFragment runs it on a single-thread executor and waits for it, and
 * each listener gets this runnable as owner so it can reach the fragment.
 */
package com.lorvovan.android.preference;

import util.StringUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.Preference;

import com.lorvovan.android.R;

public final class SettingsSetupRunnable implements Runnable {
    public final SettingsActivity.SettingsFragment fragment;

    public SettingsSetupRunnable(SettingsActivity.SettingsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final SettingsActivity.SettingsFragment fragment = this.fragment;
        final Resources resources = fragment.getResources();

        final Preference mem = fragment.findPreference(resources.getString(R.string.maxMemKey));
        // show the maximum heap size of the VM in MB
        long max = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
        // Example: a maxMemory of 268435456 bytes gives 256, shown as 256MB; integer division
        // drops any remainder.
        if (mem != null) {
            mem.setSummary(max + "MB");
        }
        // Each lookup is null-checked, so a key missing from the preference XML just skips that
        // step.
        final Preference full = fragment.findPreference(resources.getString(R.string.fullHeightKey));
        final Activity activity = fragment.activity;
        if (full != null) {
            if (max < resources.getInteger(R.integer.memMinLimit)) {
                full.setEnabled(false);

                full.setSummary(resources.getString(R.string.memNote));

                // activity is non-null here, because onCreatePreferences returns early when it is
                // null.
                SharedPreferences sharedPref = StringUtils.getDefaultSharedPreferences(activity.getApplication());
                SharedPreferences.Editor editor = sharedPref.edit();
                String key = resources.getString(R.string.fullHeightKey);

                // The stored value is set to false as well, so the option stays off while it can
                // no longer be changed here.
                editor.putBoolean(key, false);
                editor.apply();
            } else {
                full.setEnabled(true);

                full.setSummary(null);
            }
        }
        final Preference version = fragment.findPreference(resources.getString(R.string.versionKey));
        if (version != null) {
            version.setOnPreferenceClickListener(new VersionDialogListener(this, resources));
        }
        final Preference font = fragment.findPreference(resources.getString(R.string.fontKey));
        if (font != null) {
            font.setOnPreferenceClickListener(new FontDialogListener(this, resources));
        }

        // 0 is View.VISIBLE.
        activity.findViewById(R.id.fragment).setVisibility(0);
    }
}
