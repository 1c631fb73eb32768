/*
 * Acts on the choice made in the reset dialog. Item 0 clears the app's default shared preferences
 * and reloads the settings fragment, and item 1 empties the candidate history and related word
 * tables. Every choice then posts a keyboard task with the dialog to the main thread 120 ms later.
 * The clicked flag makes only the first selection take effect.
 */
package com.lorvovan.android.preference;

import app.ime.CandidateHistoryStore;

import app.task.KeyboardTask;

import util.StringUtils;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class ResetDialogListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    /**
     * Set on the first click; each reset dialog gets a new listener, so the guard lasts for one
     * dialog.
     */
    public boolean clicked;

    public ResetDialogListener(SettingsActivity activity) {
        super();
        this.activity = activity;
        this.clicked = false;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (clicked) {
            return;
        }

        clicked = true;

        Fragment r;
        {
            SettingsActivity activity = this.activity;

            // The activity holds the fragment weakly, so it may be gone; the reset then skips the
            // reload.
            final SettingsActivity.SettingsFragment fragment = activity.fragmentRef != null ? activity.fragmentRef.get() : null;
            r = fragment;

            if (i == 0) { // Reset Preferences
                SharedPreferences sharedPref = StringUtils.getDefaultSharedPreferences(activity.getApplication());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.clear();
                // apply() writes to disk in the background but empties the in-memory values at
                // once, so the fragment reloaded below already sees the cleared settings.
                editor.apply();

                if (r != null) {
                    // detach and re-attach the fragment so it reloads the cleared preferences
                    // (two transactions, since one holding both leaves the view as it is)
                    FragmentManager m = activity.getSupportFragmentManager();
                    m.beginTransaction().detach(r).commitNow();
                    m.beginTransaction().attach(r).commitNow();
                }
            } else if (i == 1) { // Clear History
                SQLiteDatabase db = (new CandidateHistoryStore(activity)).db;
                // A null where-clause deletes every row of the table.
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
            handler.postDelayed(new KeyboardTask(11, dialogInterface), (long)120);
        }
    }
}
