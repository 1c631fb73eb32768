package app.ime;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class SimpleLock implements Lock {
    public boolean locked;

    @Override
    public final void lock() {
        if (!locked) {
            locked = true;
        }
    }

    @Override
    public final void lockInterruptibly() {
        lock();
    }

    @Override
    public final Condition newCondition() {
        throw new UnsupportedOperationException("Conditions are not supported in CustomLock.");
    }

    @Override
    public final boolean tryLock() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    @Override
    public final void unlock() {
        if (locked) {
            locked = false;
        }
    }

    @Override
    public final boolean tryLock(long time, TimeUnit unit) {
        return tryLock();
    }
}
