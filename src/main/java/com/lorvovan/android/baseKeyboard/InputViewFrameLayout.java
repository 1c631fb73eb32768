/*
 * A frame for the input view that reports visibility changes to the running CangjieInputService
 * through AppGlobals. Each window visibility change bumps the service's showRequestCount; the
 * three standard visibility values are also passed to setWindowVisibility. View visibility changes
 * only log whether the current input connection returns extracted text. The other overrides log or
 * delegate to FrameLayout unchanged.
 */
package com.lorvovan.android.baseKeyboard;

import app.ime.CangjieInputService;
import app.ime.AppGlobals;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import util.StringUtils;

public class InputViewFrameLayout extends FrameLayout {
    @Override
    public final void dispatchVisibilityChanged(View view, int i) {
        Log.i("InputFrameView", "dispatchVisibilityChanged | visibility = " + i);
        InputMethodService service = AppGlobals.getService();
        // z is true only when a service, an input connection and extracted text all exist, and it
        // is used for the log line alone.
        boolean z = false;
        if (service != null) {
            InputConnection currentInputConnection = service.getCurrentInputConnection();
            if ((currentInputConnection != null ? currentInputConnection.getExtractedText(new ExtractedTextRequest(), 0)
                    : null) != null) {
                z = true;
            }
        }
        Log.i("InputFrameView", "dispatchVisibilityChanged | hasCurrentExtractedText = " + z);
        super.dispatchVisibilityChanged(view, i);
    }

    @Override
    public final void dispatchWindowVisibilityChanged(int i) {
        super.dispatchWindowVisibilityChanged(i);
        CangjieInputService service = AppGlobals.getService();
        // The counter wraps after passing 90: the call that makes it 91 sets it back to 9. After
        // the first wrap it cycles through 9 to 90.
        service.showRequestCount++;
        if (service.showRequestCount > 90) {
            service.showRequestCount = 9;
        }
        Log.i("InputFrameView", "dispatchWindowVisibilityChanged");
        // 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE; any other value is not forwarded to the
        // service.
        if (i == 0 || i == 4 || i == 8) {
            service.setWindowVisibility(i);
        }
    }

    public InputViewFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu) {
        Log.i("InputFrameView", "onCreateContextMenu");
        super.onCreateContextMenu(contextMenu);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        Log.i("InputFrameView", "onCreateInputConnection");
        return super.onCreateInputConnection(editorInfo);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (AppGlobals.isDebuggable) {
            // Only the first pointer's position is logged, and only in debuggable runs.
            StringUtils.log("InputFrameView", "onTouchEvent " + motionEvent.getX(0) + ", " + motionEvent.getY(0));
        }
        return super.onTouchEvent(motionEvent);
    }
}
