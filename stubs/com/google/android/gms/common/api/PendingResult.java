// Stand-in for Google Play services' PendingResult: work whose result is waited for or handed to a callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {
    private final Callable<R> work;

    /**
     * work must not throw; a failure is a result with a failed Status.
     */
    public PendingResult(Callable<R> work) {
        this.work = work;
    }

    /**
     * Runs the work on the calling thread, which must not be the main one.
     */
    public R await(long time, TimeUnit unit) {
        try {
            return work.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the work on a new thread and hands the result to callback on the main looper.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        new Thread(() -> {
            R result = await(0, TimeUnit.MILLISECONDS);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }).start();
    }
}
