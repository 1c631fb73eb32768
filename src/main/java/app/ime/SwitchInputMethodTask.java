/*
 * Asks the service to switch to the input method named by methodId, ignoring a RuntimeException
 * from the switch. It then posts callback on the owner's main handler with a 1 ms delay, so the
 * callback is queued whether or not the switch succeeded.
 */
package app.ime;

import android.inputmethodservice.InputMethodService;

public final class SwitchInputMethodTask implements Runnable {
    public final CangjieInputService service;
    public final Runnable callback;
    public final String methodId;
    public final CangjieInputService owner;

    public SwitchInputMethodTask(CangjieInputService owner, CangjieInputService service, String methodId, ServiceTask callback) {
        this.owner = owner;
        this.service = service;
        this.methodId = methodId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        InputMethodService service = this.service;
        String methodId = this.methodId;
        CangjieInputService owner = this.owner;
        // Dereferences owner so that a null owner fails before the switch is tried.
        owner.getClass();
        try {
            service.switchInputMethod(methodId);
        } catch (RuntimeException ignored) {
        }
        owner.mainHandler.postDelayed(this.callback, 1L);
    }
}
