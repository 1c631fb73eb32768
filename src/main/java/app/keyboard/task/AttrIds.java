package app.keyboard.task;

import com.lorvovan.android.R;

/**
 * The attribute arrays that the keyboard and preference code reads by index. Each is a styleable
 * of res/values/attrs.xml, whose ids are in ascending order.
 */
public abstract class AttrIds
{
    public static final int[] attrIdsA = R.styleable.EditTextPreferenceX;

    public static final int[] keyboardAttrs = R.styleable.Keyboard;

    public static final int[] keyboardViewAttrs = R.styleable.KeyboardView;

    public static final int[] keyAttrs = R.styleable.Keyboard_Key;

    public static final int[] rowAttrs = R.styleable.Keyboard_Row;
}
