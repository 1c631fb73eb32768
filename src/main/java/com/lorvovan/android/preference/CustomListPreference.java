package com.lorvovan.android.preference;

import prefs.PopupHolder;
import prefs.StyleableAttrs;

import support.ListState;

import app.settings.ui.ListOptionAdapter;
import app.settings.ui.PreferenceClickListener;
import app.settings.ui.PreferenceSummaryProvider;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Preference whose entries and values are read from attribute indices 2 and 3 of
 * StyleableAttrs.listPreference.
 */
public class CustomListPreference extends Preference {
    public static WeakReference sharedDialogRef;
    public ListOptionAdapter adapter;
    public WeakReference dialogRef = null;
    public CharSequence[] entries = null;
    public CharSequence[] entryValues = null;
    public String boundSummary = null;
    public boolean hasPendingSync = false;
    public final ListState state = new ListState();
    public String storedValue;
    public RecyclerView recyclerView;

    /**
     * This constructor skips initAttributes, so entries and entryValues stay null.
     */
    public CustomListPreference(Context context) {
        super(context, null);
    }

    /**
     * Searches from the end, so with duplicate values the last index wins. A null value or null
     * entryValues gives -1.
     */
    public final int findIndexOfValue(String str) {
        if (str != null && this.entryValues != null) {
            for (int length = this.entryValues.length - 1; length >= 0; length--) {
                if (this.entryValues[length].equals(str)) {
                    return length;
                }
            }
        }
        return -1;
    }

    public final void initAttributes(Context context, AttributeSet attrSet) {
        TypedArray array = null;
        // If reading fails, entries stay null and findIndexOfValue returns -1 for everything.
        try {
            array = context.obtainStyledAttributes(attrSet, StyleableAttrs.listPreference);
            this.entries = array.getTextArray(2);
            this.entryValues = array.getTextArray(3);
        } catch (Throwable e) {
            // attributes stay unset on failure
        }
        if (array != null) {
            array.recycle();
        }
        // Runs whether or not the attribute read succeeded.
        this.K = new PreferenceSummaryProvider(this);
        h();
    }

    @Override
    public final void l(PopupHolder holder) {
        super.l(holder);
        PreferenceClickListener listener = new PreferenceClickListener(0, this);
        holder.itemView.setOnClickListener(listener);
        // boundSummary is recomputed from storedValue on every bind.
        this.boundSummary = e(this.storedValue);
    }

    @Override
    public final void o() {
        // Clears the static shared reference too, so o() on any instance drops it for all of them.
        this.dialogRef = null;
        sharedDialogRef = null;
        super.o();
    }

    @Override
    public final Object p(TypedArray array, int index) {
        // Null when the default attribute is absent, which overwrites any earlier storedValue.
        this.storedValue = array.getString(index);
        return this.storedValue;
    }

    public CustomListPreference(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        this.initAttributes(context, attrSet);
    }

    public CustomListPreference(Context context, AttributeSet attrSet, int i) {
        super(context, attrSet, i, 0);
        this.initAttributes(context, attrSet);
    }
}
