/*
 * Checks that a MetaKeyState lock blocks a second thread while held and lets it in once unlocked.
 */
package app.ime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

public class SimpleLockTest {

    @Test
    public void aSecondThreadWaitsForTheMetaKeyLockUntilItIsReleased() throws Exception {
        SimpleLock lock = new MetaKeyState(null).lock;
        lock.lock();
        AtomicBoolean entered = new AtomicBoolean();
        Thread other = new Thread(() -> {
            lock.lock();
            entered.set(true);
            lock.unlock();
        });
        other.start();
        other.join(300);
        assertFalse(entered.get());
        // Fails even for the thread holding it, so the lock is not reentrant.
        assertFalse(lock.tryLock());

        lock.unlock();
        other.join(2000);
        assertTrue(entered.get());
        // The other thread has unlocked again, so the lock is free.
        assertTrue(lock.tryLock());
    }
}
