/*
 * Finishes a keyboard-window show only if that show is still current: it stops unless the
 * service's windowShownTime equals the captured sessionId and configurationChanged is set.
 */
package app.ime;

import android.view.Window;

import R.WindowDecorCompat;

import app.task.KeyboardTask;

public final class WindowFocusTask implements Runnable {

    public final CangjieInputService service;
    public final long sessionId;


    public WindowFocusTask(CangjieInputService service, long sessionId) {
        this.service = service;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        CangjieInputService svc = this.service;
        if (svc.windowShownTime != this.sessionId) {
            return;
        }

        if (!svc.configurationChanged) {
            return;
        }

        Window window = svc.getWindow().getWindow();
        if (window != null) {
            WindowDecorCompat.disableDecorFitsSystemWindows(window);
        }

        // A kind-7 KeyboardTask wrapping this task follows 1 ms later on the main handler.
        svc.mainHandler.postDelayed(
                new KeyboardTask(7, this),
                1
        );
    }
}
