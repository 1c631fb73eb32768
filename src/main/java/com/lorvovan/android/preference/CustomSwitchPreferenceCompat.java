package com.lorvovan.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class CustomSwitchPreferenceCompat extends SwitchPreferenceCompat {
    /**
     * Holds the default read in onGetDefaultValue. It stays false when that never runs or the
     * attribute is absent.
     */
    public boolean checked;

    public CustomSwitchPreferenceCompat(Context context) {
        super(context, (AttributeSet) null);
    }

    @Override
    public final void onAttached() {
        super.onAttached();
        // Runs after super.onAttached() and passes the default kept by onGetDefaultValue through
        // getPersistedBoolean to setChecked.
        this.setChecked(this.getPersistedBoolean(this.checked));
    }

    @Override
    public final Object onGetDefaultValue(TypedArray array, int n) {
        this.checked = array.getBoolean(n, false);
        return this.checked;
    }

    public CustomSwitchPreferenceCompat(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public CustomSwitchPreferenceCompat(Context context, AttributeSet attrSet, int n) {
        super(context, attrSet, n, 0);
    }

    public CustomSwitchPreferenceCompat(Context context, AttributeSet attrSet, int n, int n2) {
        super(context, attrSet, n, n2);
    }
}
