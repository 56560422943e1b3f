package com.pelvino.android.commons.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Hands one result from a callback thread to a thread that blocks for it, up to a timeout. Only
 * the first set counts.
 */
public class ResultWaiter<T> {

    private final long timeoutMillis;
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T result;

    public ResultWaiter(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized void set(T value) {
        if (latch.getCount() > 0) {
            result = value;
            latch.countDown();
        }
    }

    public T get() throws InterruptedException, TimeoutException {
        if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException("No result within " + timeoutMillis + "ms");
        }
        return result;
    }
}
