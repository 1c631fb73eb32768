/*
 * A Callable that returns the remainder of a random int divided by 2; AppGlobals.awaitExecutor
 * waits for it and ignores the value.
 */
package app.ime;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomFlipTask implements Callable<Integer> {
    @Override
    public final Integer call() {
        int randomValue = ThreadLocalRandom.current().nextInt() % 2;
        // Remainder of a random int: -1, 0 or 1
        return randomValue;
    }
}
