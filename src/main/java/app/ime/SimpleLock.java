/*
 * A non-reentrant Lock built on the object monitor and a locked flag. lock waits until the flag is
 * clear and then sets it, and unlock clears it and wakes all waiters. The timed and interruptible
 * variants fall back to the plain forms, and conditions are not supported.
 */
package app.ime;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class SimpleLock implements Lock {
    public boolean locked;

    @Override
    public final synchronized void lock() {
        // Waits for the holder to unlock. An interrupt does not end the wait.
        while (locked) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
        if (!locked) {
            locked = true;
        }
    }

    @Override
    public final void lockInterruptibly() {
        // Never throws InterruptedException, since lock() swallows interrupts while it waits.
        lock();
    }

    @Override
    public final Condition newCondition() {
        throw new UnsupportedOperationException("Conditions are not supported in CustomLock.");
    }

    @Override
    public final synchronized boolean tryLock() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    @Override
    public final synchronized void unlock() {
        if (locked) {
            locked = false;
            notifyAll();
        }
    }

    @Override
    public final boolean tryLock(long time, TimeUnit unit) {
        // The timeout is ignored and the call returns at once.
        return tryLock();
    }
}
