/*
 * Self-rescheduling repeat runnable for the panel's single-thread executor. Each run passes a
 * KeyboardTask built with 9 and this task to the global executor, then schedules itself again and
 * stores the new future in the panel's repeatTask so it can be cancelled.
 */
package app.ime;

import app.task.KeyboardTask;
import java.util.concurrent.TimeUnit;

/**
 * 长按重复键调度器。
 *
 * 自调度：每次 run() 读取当前间隔并按它重新排期；若等于初始值则之后切到 repeatDelay。
 * 初始间隔 = repeatTimeout (ms)，之后切 repeatDelay 以实现连续重复。
 */
public final class KeyRepeatTask implements Runnable {

    public final KeyboardPanelView keyboard;
    public final int viewId;
    public int delay;

    public KeyRepeatTask(KeyboardPanelView keyboard, int viewId) {
        this.keyboard = keyboard;
        this.viewId = viewId;
        this.delay = keyboard.repeatTimeout;
    }

    @Override public void run() {
        // 交由执行器处理本次按键
        AppGlobals.getExecutor().execute(new KeyboardTask(9, this));
        int currentDelay = delay;
        // 切换间隔：首次 → repeatDelay 开始连续重复
        if (currentDelay == keyboard.repeatTimeout) {
            delay = keyboard.repeatDelay;
        }
        keyboard.repeatTask = keyboard.executor
                .schedule(this, currentDelay, TimeUnit.MILLISECONDS);
    }
}
