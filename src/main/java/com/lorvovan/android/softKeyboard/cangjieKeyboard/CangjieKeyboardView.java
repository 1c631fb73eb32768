package com.lorvovan.android.softKeyboard.cangjieKeyboard;

import R.BaseKeyboardView;

import app.ime.ActionListener;
import app.ime.CangjieInputService;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * The keyboard view of the input view layout.
 */
public class CangjieKeyboardView extends BaseKeyboardView {

    /** The action listener, taken on the first long press */
    public ActionListener inputListener;
    /** Background of the key preview popup, set by the theme */
    public Drawable keyPreviewBackground;

    public CangjieKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Types the text mapped to a digit key, if there is any. Returns whether it did.
     */
    public final boolean handleDigitLongPress(int code, String[] mappings) {
        if (mappings == null || code < '0' || code > '9') {
            return false;
        }
        String text = mappings[code - '0'];
        if (text == null || text.isEmpty()) {
            return false;
        }
        CangjieInputService service = (CangjieInputService) getOnKeyboardActionListener();
        if (!service.composingBuffer.isEmpty()) {
            service.finishComposing();
        }
        service.commitText(text, false);
        return true;
    }
}
