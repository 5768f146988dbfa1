package com.valvaza.services;

import android.os.Handler;
import android.os.Looper;

/**
 * Abstract class representing a request whose result is delivered through a {@link ResultLocker}.
 */
public abstract class AbstractRequest<T> {

    private Runnable mRunner;
    private ResultLocker<T> mHolder;

    protected AbstractRequest(Runnable runner, ResultLocker<T> holder) {
        mRunner = runner;
        mHolder = holder;
    }

    /**
     * Block until a result is available. If there is a failure
     * the error will be thrown.
     *
     * @return The resulting {@link T} if success.
     *
     * @throws Throwable The error we encountered during execution
     */
    public T await() throws Throwable {
        // The work runs on the calling thread. The call then blocks on the locker until it holds
        // either a result or an error.
        mRunner.run();
        mHolder.lock();
        if (!mHolder.success) throw mHolder.error;
        return mHolder.result;
    }

    /**
     * A callback for when the request returns a result.
     *
     * @param callback An implementing {@link ResultCallback}
     */
    public void withResultCallback(final ResultCallback<T> callback) {
        // This is read before the worker starts, because inside the new thread the check would
        // always be false.
        final boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();

        new Thread(new Runnable() {
            @Override
            public void run() {
                mRunner.run();
                mHolder.lock();

                Runnable runner = new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (mHolder.success) callback.onSuccess(mHolder.result);
                            else callback.onFailure(mHolder.error);
                        }
                    }
                };

                // A caller on the main thread gets the callback posted back to it. Any other
                // caller gets it on the worker thread. With a null callback the work still runs.
                if (isMainThread) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(runner);
                } else {
                    runner.run();
                }
            }
        }).start();
    }
}
