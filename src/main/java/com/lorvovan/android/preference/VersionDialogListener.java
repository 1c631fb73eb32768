/*
 * Answers a click on the version preference with a dialog titled by the changelog and artifact
 * strings, listing the version label with AppGlobals.versionName and then the signature string;
 * returning true marks the click as handled.
 */
package com.lorvovan.android.preference;

import app.ime.AppGlobals;

import android.app.AlertDialog;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.lorvovan.android.R;

public final class VersionDialogListener implements Preference.OnPreferenceClickListener {
    public final SettingsSetupRunnable owner;
    public final Resources resources;

    public VersionDialogListener(SettingsSetupRunnable owner, Resources resources) {
        super();
        this.owner = owner;
        this.resources = resources;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Fragment f = this.owner.fragment;

        AlertDialog.Builder builder = new AlertDialog.Builder(f.requireContext());
        Resources resources = this.resources;
        String changelog = resources.getString(R.string.changelog);
        String changelogTitle = changelog + " " + resources.getString(R.string.artifact);
        // The message starts with a newline and puts a blank line between the version and the
        // signature.
        String versions = "\n" + resources.getString(R.string.version) + " " + AppGlobals.versionName + "\n\n" + resources.getString(R.string.signature);

        builder.setTitle(changelogTitle).setIcon(R.drawable.icon)
        .setMessage(versions)
                .setPositiveButton("OK", null ).show();
        return true;
    }
}
