package com.lorvovan.android.preference;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.lorvovan.android.R;

public final class FontDialogListener implements Preference.OnPreferenceClickListener {
    public final SettingsSetupRunnable owner;
    public final Resources resources;

    public FontDialogListener(SettingsSetupRunnable owner, Resources resources) {
        super();
        this.owner = owner;
        this.resources = resources;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Fragment f = this.owner.fragment;
        final android.content.res.Resources resources = this.resources;

        AlertDialog.Builder builder = new AlertDialog.Builder(f.requireContext());
        // Non-breaking spaces in the font text become plain spaces so the message can wrap at
        // them.
        AlertDialog alertDialog = builder.setTitle(resources.getString(R.string.artifact) + " " + resources.getString(R.string.copyright)).setIcon(R.drawable.icon)
                .setMessage(resources.getString(R.string.font_text).replace("\u00a0", " "))
                .setPositiveButton("OK", null).create();
        alertDialog.show();

        // The message view is looked up only after show(), once the dialog's content exists; if it
        // is not found, the dialog keeps its default text style.
        TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            messageView.setTextSize(8.6f);
        }

        return true;
    }
}
