package co.belrador.rtc.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A boolean that one thread can wait on until another sets it to true.
 */
public class BooleanMutex {
    private boolean value;

    public BooleanMutex(boolean value) {
        this.value = value;
    }

    public synchronized void set(boolean value) {
        this.value = value;
        notifyAll();
    }

    /**
     * Returns at once while the value is true; else waits until set(true), and throws
     * TimeoutException once the timeout has passed without it.
     */
    public synchronized void get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!value) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException("still false after " + timeout + " " + unit);
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
    }
}
