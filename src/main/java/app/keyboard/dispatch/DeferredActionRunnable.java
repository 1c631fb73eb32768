/*
 * Runs one deferred UI or input action, chosen by kind, on the stored target using the stored int
 * argument. Each branch casts the target to the type it needs. Key dispatch code builds these, and
 * so does CallbackFutureTask, which posts kind 3 with itself as the target so the branch can reach
 * the input service through the task's owner chain.
 */
package app.keyboard.dispatch;

import app.ime.CangjieInputService;
import app.ime.InputTask;
import app.keyboard.task.CallbackFutureTask;

import android.graphics.Rect;
import android.view.inputmethod.InputConnection;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvovan.android.softKeyboard.cangjieKeyboard.CangjieKeyboardView;

import R.BaseKeyboardView;

/**
 * Simple deferred callback runnable used by key dispatch and UI refresh code.
 */
public final class DeferredActionRunnable implements Runnable {
    /**
     * The object the action works on. Its runtime type must match what the branch for this kind
     * casts it to, or run throws ClassCastException.
     */
    public final Object target;
    public final int argument;
    public final int kind;

    public DeferredActionRunnable(int argument, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kinds 1 to 4 are handled; any other value does nothing.
        switch (this.kind) {
            case 1:
                BaseKeyboardView baseKeyboardView = (BaseKeyboardView) this.target;
                // Kind 1: the argument is a key index. A missing count is treated as zero, so only
                // keys with pending presses are redrawn.
                Integer num = (Integer) baseKeyboardView.keyPressCounts.get(argument);
                if (num == null) {
                    num = 0;
                }
                if (num.intValue() > 0) {
                    // Resetting the count before the redraw means a second runnable for the same
                    // key finds zero and skips.
                    baseKeyboardView.keyPressCounts.put(argument, 0);
                    boolean z = false;
                    // drawLock is held while invalidateKey runs. postInvalidate then requests a
                    // redraw of only invalidRect, and only when invalidateKey reported a change
                    // and the rectangle is not empty.
                    baseKeyboardView.drawLock.lock();
                    try {
                        z = baseKeyboardView.invalidateKey(argument);
                    } finally {
                        baseKeyboardView.drawLock.unlock();
                    }
                    if (z && !baseKeyboardView.invalidRect.isEmpty()) {
                        Rect rect = baseKeyboardView.invalidRect;
                        baseKeyboardView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
                    }
                }
                break;

            case 2:
                CangjieInputService cangjieInputService = (CangjieInputService) this.target;
                // Kind 2 does nothing without an input connection. Argument 1 sends the editor's
                // default action, 2 commits a newline, and any other value sends a down/up key
                // event pair with key code 66.
                InputConnection inputConnection = cangjieInputService.inputConnection;
                if (inputConnection != null) {
                    int i = this.argument;
                    if (i == 1) {
                        cangjieInputService.sendDefaultEditorAction(true);
                    } else if (i == 2) {
                        inputConnection.commitText("\n", 1);
                    } else {
                        cangjieInputService.sendDownUpKeyEvents(66);
                    }
                }
                break;

            case 3:
                // Kind 3: the target is a CallbackFutureTask whose owner is an InputTask owned by
                // the service. Argument 1 clears shift and 2 sets it; 8 clears altPending and 9
                // sets it. Any other value, such as 0, leaves without redrawing. These are the
                // codes returned by CandidateCallable's shift-state mode.
                CangjieInputService service = ((InputTask) ((CallbackFutureTask) this.target).owner).owner;
                BaseKeyboardView baseKeyboardView2 = service.keyboardView;
                if (baseKeyboardView2 != null) {
                    int i2 = this.argument;
                    if (i2 != 1 && i2 != 2) {
                        if (i2 != 8 && i2 != 9) {
                            break;
                        }
                        service.altPending = i2 == 9;
                    } else {
                        baseKeyboardView2.setShifted(i2 == 2);
                    }
                    // Redraws every key only when needsInvalidate2 is set.
                    if (baseKeyboardView2.needsInvalidate2.get()) {
                        baseKeyboardView2.invalidateAllKeys("updateShiftKeyState");
                    }
                }
                break;

            case 4:
                ((CangjieInputService) ((CangjieKeyboardView) this.target).actionListener).onKeyInput(this.argument, 0, null);
                break;
        }
    }

    /**
     * Sets kind 0, which has no case in run.
     */
    public DeferredActionRunnable(int argument, RecyclerView target) {
        this.kind = 0;
        this.argument = argument;
        this.target = target;
    }
}
