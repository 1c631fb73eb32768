package com.lorvovan.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrialActivityTest {

    @Test
    public void fieldsTakeOnlyTheirCharactersAndTheEmojiBackspaceDeletesInTheFocusedOne() {
        TrialActivity activity = Robolectric.buildActivity(TrialActivity.class).setup().get();
        EditText cangjie = activity.findViewById(R.id.cangjie_input);
        EditText chinese = activity.findViewById(R.id.full_chars_input);

        cangjie.setText("ab1中");
        cangjie.append("!");
        assertEquals("ab1中", cangjie.getText().toString());
        chinese.setText("中文");
        chinese.append("a中");
        assertEquals("中文", chinese.getText().toString());

        chinese.requestFocus();
        chinese.setSelection(2);
        // Robolectric's activity reports the focus its shadow is given.
        shadowOf(activity).setCurrentFocus(chinese);
        ViewGroup tabs = activity.findViewById(R.id.emoji_board_tabs);
        View backspace = tabs.getChildAt(tabs.getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        ImeHost.settle(100);
        assertEquals("中", chinese.getText().toString());
    }
}
