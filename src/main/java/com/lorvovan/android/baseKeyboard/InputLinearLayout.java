/*
 * A LinearLayout that logs the coordinates of each touch it receives when AppGlobals.isDebuggable
 * is set, and otherwise keeps the default touch handling.
 */
package com.lorvovan.android.baseKeyboard;

import app.ime.AppGlobals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import util.StringUtils;

public class InputLinearLayout extends LinearLayout {
    public InputLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (AppGlobals.isDebuggable) {
            // getX(0) and getY(0) read the first pointer only, in this view's coordinates.
            StringUtils.log("InputLinearLayout", "onTouchEvent " + motionEvent.getX(0) + ", " + motionEvent.getY(0));
        }
        return super.onTouchEvent(motionEvent);
    }
}
