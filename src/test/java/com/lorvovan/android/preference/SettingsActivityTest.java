/*
 * Tests SettingsActivity and its SettingsFragment. Category headers reveal their hidden
 * preferences, and a list preference's dialog stores the row tapped. The reset dialog clears
 * either the default SharedPreferences or the CANDIDATE_HISTORY table, and buttons and preferences
 * launch screens or dialogs. Each test starts through open(), which settles the looper before
 * fragment() reads the fragment through fragmentRef.
 */
package com.lorvovan.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.TextView;

import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvovan.android.ImeHost;
import com.lorvovan.android.R;
import com.lorvovan.android.TrialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.ime.CandidateHistoryStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Waiting here lets work queued at start-up run before tests read the fragment or click
        // views.
        ImeHost.settle(200);
        return activity;
    }

    static SettingsActivity.SettingsFragment fragment(SettingsActivity activity) {
        // The fragment is held by reference, and get() is expected to return it once open() has
        // returned.
        return activity.fragmentRef.get();
    }

    @Test
    public void aCategoryHeaderShowsItsPreferencesAndAListRowStoresThePickedValue() {
        SettingsActivity activity = open();
        SettingsActivity.SettingsFragment fragment = fragment(activity);
        // Preference 0 of the screen is taken to be the input category; the layout preference
        // inside it stays hidden until the header is clicked.
        PreferenceCategoryX input = (PreferenceCategoryX) fragment.getPreferenceScreen().getPreference(0);
        CustomListPreference layout = fragment.findPreference(activity.getString(R.string.pref_layout));
        assertFalse(layout.isVisible());
        input.performClick();
        assertTrue(layout.isVisible());

        ImeHost.settle(100);
        RecyclerView list = fragment.getListView();
        // The adapter maps the preference to its list position, and clicking that row's item view
        // stands in for a user's tap.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(layout);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView rows = layout.recyclerView;
        // The dialog's rows are measured and laid out by hand in a 480 by 2000 area so view
        // holders exist; without layout, findViewHolderForAdapterPosition finds none.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder second = rows.findViewHolderForAdapterPosition(1);
        // The label of row 1 is read before the click, so the stored value is checked against what
        // was shown rather than a hard-coded layout name.
        String picked = ((TextView) second.itemView.findViewById(android.R.id.text1)).getText().toString();
        second.itemView.performClick();
        ImeHost.settle(100);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(picked, preferences.getString(activity.getString(R.string.pref_layout), null));
        // Picking a row both stores the value and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resetClearsEitherThePreferencesOrTheHistory() {
        SettingsActivity activity = open();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit() writes at once, so the "x" is stored before reset runs and can be checked
        // afterwards.
        preferences.edit().putString(activity.getString(R.string.pref_layout), "x").commit();
        // The history row is inserted straight into CandidateHistoryStore's database, filling
        // CANDIDATE_KEY, CANDIDATE, LAST_SELECT and INPUT_METHOD_TYPE.
        SQLiteDatabase db = new CandidateHistoryStore(activity).db;
        ContentValues row = new ContentValues();
        row.put("CANDIDATE_KEY", "a");
        row.put("CANDIDATE", "日");
        row.put("LAST_SELECT", 1);
        row.put("INPUT_METHOD_TYPE", "C");
        db.insert("CANDIDATE_HISTORY", null, row);

        activity.findViewById(R.id.reset).performClick();
        // Item 1 clears only the history: the table ends with zero rows while the "x" preference
        // survives.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ImeHost.settle(200);
        assertEquals(0, new CandidateHistoryStore(activity).db.query("CANDIDATE_HISTORY", null, null, null, null, null, null).getCount());
        assertEquals("x", preferences.getString(activity.getString(R.string.pref_layout), null));

        activity.findViewById(R.id.reset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 clears the preferences instead, removing the layout key, and also dismisses the
        // dialog.
        shadowOf(dialog).clickOnItem(0);
        ImeHost.settle(200);
        assertFalse(preferences.contains(activity.getString(R.string.pref_layout)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonsOpenTheSystemKeyboardSettingsAndTheTestScreenAndPreferencesTheirDialogs() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.back).performClick();
        // Each launch is read from the shadow's queue right after its click, so the two intents
        // are checked in order.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.selectIME).performClick();
        assertEquals(TrialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity.SettingsFragment fragment = fragment(activity);
        fragment.findPreference(activity.getString(R.string.versionKey)).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith(activity.getString(R.string.changelog)));
        // The manifest's version name.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(activity.getString(R.string.version) + " 1.0\n"));
        fragment.findPreference(activity.getString(R.string.fontKey)).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith(activity.getString(R.string.artifact)));
    }
}
