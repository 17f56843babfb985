/*
 * Checks that get blocks while the mutex holds false and returns once another thread sets it true,
 * and that get throws TimeoutException if the wait runs out first.
 */
package co.belrador.rtc.utils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class BooleanMutexTest {

    @Test
    public void getWaitsUntilAnotherThreadSetsTrue() throws Exception {
        BooleanMutex mutex = new BooleanMutex(false);
        long start = System.nanoTime();
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            mutex.set(true);
        }).start();
        mutex.get(10, TimeUnit.SECONDS);
        // The setter sleeps 100 ms before set(true), so a get that really waited cannot return
        // sooner.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(100));
    }

    @Test
    public void getTimesOutWhileFalse() throws Exception {
        BooleanMutex mutex = new BooleanMutex(true);
        // A mutex already true returns at once, even with a zero timeout.
        mutex.get(0, TimeUnit.SECONDS);
        mutex.set(false);
        try {
            mutex.get(50, TimeUnit.MILLISECONDS);
            fail("no timeout");
        } catch (TimeoutException expected) {
        }
    }
}
