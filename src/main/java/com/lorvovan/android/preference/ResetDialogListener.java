package com.lorvovan.android.preference;

import app.ime.CandidateHistoryStore;

import app.task.KeyboardTask;

import app.util.StringUtils;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.i_2;

/**
 * Item 0 clears all default shared preferences and item 1 empties the history tables. Any index
 * still schedules the delayed task.
 */
public final class ResetDialogListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public boolean clicked;

    public ResetDialogListener(SettingsActivity activity) {
        super();
        this.activity = activity;
        this.clicked = false;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only the first tap acts, since clicked is never reset for this dialog.
        if (clicked) {
            return;
        }

        clicked = true;

        Fragment r;
        {
            SettingsActivity activity = this.activity;

            final SettingsActivity.SettingsFragment fragment = activity.fragmentRef != null ? activity.fragmentRef.get() : null;
            r = fragment;

            if (i == 0) { // Reset Preferences
                SharedPreferences sharedPref = StringUtils.getDefaultSharedPreferences(activity.getApplication());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.clear();
                // apply() writes to disk asynchronously, but the in-memory values are cleared at
                // once.
                editor.apply();

                if (r != null) {
                    // detach and re-attach the fragment so it reloads the cleared preferences
                    FragmentManager m = ((i_2)activity.g.b).c0;
                    BackStackRecord t = new BackStackRecord(m);
                    FragmentManager frc = r.r;
                    if (frc != null && frc != t.q) {
                        throw new IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment " + r.toString() + " is already attached to a FragmentManager.");
                    }
                    t.addOp(new FragmentTransaction.Op(6, r));
                    t.addOp(new FragmentTransaction.Op(7, r));
                    t.commitInternal(false);
                }
            } else if (i == 1) { // Clear History
                SQLiteDatabase db = (new CandidateHistoryStore(activity)).db;
                // A null where-clause deletes every row.
                db.delete ("CANDIDATE_HISTORY", null, null);
                db.delete ("RELATED_WORD", null, null);
                if (db != null) {
                    try {
                        db.close();
                    } catch (Throwable ignored) {
                    }
                }
            }

            Handler handler = new Handler(Looper.getMainLooper());
            // This runs on the main thread 120 ms later, whichever item was chosen.
            handler.postDelayed(new KeyboardTask(11, dialogInterface), (long)120);
        }
    }
}
