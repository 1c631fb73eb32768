package com.lorvovan.android.preference;

import com.lorvovan.android.R;

import app.settings.ui.ListOptionAdapter;
import app.settings.ui.PreferenceClickListener;
import app.settings.ui.PreferenceSummaryProvider;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Preference whose entries and values are read from the app:entries and app:entryValues
 * attributes of the ListPreference styleable.
 */
public class CustomListPreference extends Preference {
    // The selected-row background, one drawable shared by every list (ListOptionAdapter).
    public static WeakReference sharedDialogRef;
    public ListOptionAdapter adapter;
    public WeakReference dialogRef = null;
    public CharSequence[] entries = null;
    public CharSequence[] entryValues = null;
    public String value = null;
    public boolean hasPendingSync = false;
    public boolean valueSet = false;
    public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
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
    public final int indexOfValue(String str) {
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
            array = context.obtainStyledAttributes(attrSet, R.styleable.ListPreference);
            this.entries = array.getTextArray(R.styleable.ListPreference_entries);
            this.entryValues = array.getTextArray(R.styleable.ListPreference_entryValues);
        } catch (Throwable e) {
            // attributes stay unset on failure
        }
        if (array != null) {
            array.recycle();
        }
        // Runs whether or not the attribute read succeeded.
        setSummaryProvider(new PreferenceSummaryProvider(this));
    }

    /**
     * The stored value, or the XML default when none is stored. These three give the picker in
     * app.settings.ui the protected value calls.
     */
    public final String getValue() {
        return getPersistedString(this.storedValue);
    }

    public final boolean persistValue(String value) {
        return persistString(value);
    }

    public final void notifyValueChanged() {
        notifyChanged();
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        PreferenceClickListener listener = new PreferenceClickListener(0, this);
        holder.itemView.setOnClickListener(listener);
        // boundSummary is recomputed from storedValue on every bind.
        this.value = getValue();
    }

    @Override
    public final void onDetached() {
        // Clears the static shared reference too, so onDetached() on any instance drops it for all
        // of them.
        this.dialogRef = null;
        sharedDialogRef = null;
        super.onDetached();
    }

    @Override
    public final Object onGetDefaultValue(TypedArray array, int index) {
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
