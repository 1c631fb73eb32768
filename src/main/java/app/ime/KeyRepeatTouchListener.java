package app.ime;

import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 长按重复键触摸监听。
 *   模式 0（KeyboardPanelView）: 按下时启动 KeyRepeatTask，抬起/取消时 cancel。
 *   其他模式：不消费事件。
 */
public final class KeyRepeatTouchListener implements View.OnTouchListener {

    public final int mode;
    public final View view;

    public KeyRepeatTouchListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0: {
                KeyboardPanelView panel = (KeyboardPanelView) view;
                int action = event.getAction();
                boolean handled = true;
                if (action == MotionEvent.ACTION_DOWN) {
                    // One listener serves five buttons; the view id tells the task which key
                    // repeats.
                    KeyRepeatTask task = new KeyRepeatTask(panel, v.getId());
                    // Cancel any earlier chain first so only one repeat runs per panel.
                    cancelRepeat(panel);
                    // The first key event fires at once; the repeat pause comes from
                    // KeyRepeatTask, which stores each next future on the panel's thread.
                    panel.executor.execute(task);
                } else if (event.getAction() != MotionEvent.ACTION_UP
                        && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    // Moves and other actions are not consumed.
                    handled = false;
                } else {
                    cancelRepeat(panel);
                }
                return handled;
            }
            default:
                return false;
        }
    }

    /**
     * Cancels on the panel's single thread, after any tick that runs or is due now, so the future
     * it finds is always the newest one.
     */
    static void cancelRepeat(final KeyboardPanelView panel) {
        panel.executor.execute(new Runnable() {
            @Override public void run() {
                Future<?> pending = panel.repeatTask;
                if (pending != null) {
                    pending.cancel(true);
                }
            }
        });
    }
}
