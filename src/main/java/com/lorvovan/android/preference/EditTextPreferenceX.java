/*
 * An EditTextPreference that limits its dialog's text field to a maximum length read from the
 * first attribute of AttrIds.attrIdsA. Each constructor registers the preference as its own
 * OnBindEditTextListener. Every constructor except the one-argument one reads the attribute before
 * that, so onBindEditText sees the final maxLength.
 */
package com.lorvovan.android.preference;

import app.keyboard.task.AttrIds;
import app.settings.ui.PreferenceSummaryProvider;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * extended EditTextPreference
 * Its dialog's field takes at most maxLength characters.
 */
public class EditTextPreferenceX extends EditTextPreference
        implements EditTextPreference.OnBindEditTextListener {

    /**
     * -1 means no limit, and it stays -1 if the attribute is absent or reading it throws.
     */
    public int maxLength = -1;

    public EditTextPreferenceX(Context context) {
        super(context, null);
        setOnBindEditTextListener(this);
    }

    @Override
    public final void onBindEditText(EditText editText) {
        // setFilters replaces any filters already on the field. With maxLength 8, input past eight
        // characters is cut off.
        if (this.maxLength >= 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        }
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, AttrIds.attrIdsA, defStyleAttr, defStyleRes);
            this.maxLength = a.getInteger(0, -1);
        } catch (Throwable e) {
            // the default stays on failure
        }
        if (a != null) {
            a.recycle();
        }
    }

    public EditTextPreferenceX(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0, 0);
        setOnBindEditTextListener(this);
    }

    public EditTextPreferenceX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);

        initAttributes(context, attrs, defStyleAttr, 0);
        setOnBindEditTextListener(this);
    }

    public EditTextPreferenceX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttributes(context, attrs, defStyleAttr, defStyleRes);
        setOnBindEditTextListener(this);
    }
}
