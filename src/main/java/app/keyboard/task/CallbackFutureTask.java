/*
 * Wraps a Callable and, once it finishes, picks a follow-up by mode. Mode 0 queues a KeyboardTask,
 * and mode 1 shows the input method picker when the Boolean result is false. Any other mode posts
 * the Integer result to a kind 3 DeferredActionRunnable with this task as its target. For mode 1
 * the owner must be a CangjieInputService, and for the kind 3 path it must be an InputTask,
 * because the follow-ups cast it that way.
 */
package app.keyboard.task;

import app.keyboard.dispatch.DeferredActionRunnable;

import app.ime.AppGlobals;
import app.ime.CangjieInputService;

import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import app.task.KeyboardTask;

/**
 * FutureTask variant that schedules a follow-up action once its work completes.
 */
public final class CallbackFutureTask extends FutureTask {
    public final Object owner;
    public final int mode;

    public CallbackFutureTask(Object owner, Callable callable, int mode) {
        super(callable);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void done() {
        // done runs after the computation has finished, so get() here returns without waiting.
        // Checked failures from get() are rethrown wrapped in RuntimeException.
        switch (this.mode) {
            case 0:
                KeyboardTask task = new KeyboardTask(6, this);
                AppGlobals.getExecutor().execute(task);
                break;
            case 1:
                try {
                    if (!((Boolean) get()).booleanValue()) {
                        ((InputMethodManager) ((CangjieInputService) this.owner).getBaseContext().getSystemService("input_method")).showInputMethodPicker();
                    }
                    break;
                } catch (ExecutionException | InterruptedException e) {
                    throw new RuntimeException(e);
                }
            default:
                try {
                    DeferredActionRunnable action = new DeferredActionRunnable(((Integer) get()).intValue(), 3, this);
                    AppGlobals.getExecutor().execute(action);
                    break;
                } catch (ExecutionException | InterruptedException e2) {
                    throw new RuntimeException(e2);
                }
        }
    }
}
