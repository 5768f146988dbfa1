package com.valvaza.services;

import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * Lets a caller block until an asynchronous result or error is released.
 */
public class ResultLocker<T> {
    private static final String TAG = ResultLocker.class.getSimpleName();

    final CountDownLatch latch = new CountDownLatch(1);
    boolean success = false;
    T result = null;
    Throwable error = null;

    /**
     * Returns at once after a success or a failure. An interrupt is logged, kept on the thread and
     * recorded as the error.
     */
    protected void lock() {
        if (!success && error == null) {
            try {
                latch.await();
            } catch (InterruptedException ex) {
                Log.e(TAG, "Locking interrrupted", ex);
                Thread.currentThread().interrupt();
                error = ex;
            }
        }
    }

    protected void releaseSuccess( T res) {
        // success is set before releasing, so later lock() calls do not wait.
        success = true;
        result = res;
        release();
    }

    protected void releaseFail(Throwable err) {
        error = err;
        release();
    }

    private void release() {
        latch.countDown();
    }
}
