/*
 * Tracks two meta keys, indexed 0 and 1 into metaKeyCodes. Each key is in one of three states,
 * held in an atomic array and changed only under a SimpleLock. activate steps a key through its
 * states, and consume resets only state 1, also telling the current input connection to clear that
 * key's meta mask.
 */
package app.ime;

import android.inputmethodservice.InputMethodService;

import java.util.concurrent.atomic.AtomicIntegerArray;

public final class MetaKeyState {
    // Shift and Alt meta state masks
    public static final int[] metaKeyCodes = {193, 50};
    public final AtomicIntegerArray states;
    public final SimpleLock lock;
    public final InputMethodService service;

    public MetaKeyState(InputMethodService inputMethodService) {
        SimpleLock lock;
        states = new AtomicIntegerArray(2);
        lock = new SimpleLock();
        lock.locked = false;
        this.lock = lock;
        service = inputMethodService;
    }

    public final boolean isActive(int i) {
        // Either non-zero state, 1 or 2, counts as active.
        return states.get(i) != 0;
    }

    // Cycles the state 0 -> 1 -> 2 -> 0
    public final void activate(int i) {
        lock.lock();
        try {
            int state = states.get(i);
            if (state == 0) {
                states.set(i, 1);
            } else if (state != 1) {
                states.set(i, 0);
            } else {
                states.set(i, 2);
            }
        } finally {
            lock.unlock();
        }
    }

    public final void consume(int i) {
        lock.lock();
        try {
            // Only state 1 is reset here; a key in state 2 stays active across consume calls.
            if (states.get(i) == 1) {
                states.set(i, 0);
                service.getCurrentInputConnection().clearMetaKeyStates(metaKeyCodes[i]);
            }
        } finally {
            lock.unlock();
        }
    }
}
