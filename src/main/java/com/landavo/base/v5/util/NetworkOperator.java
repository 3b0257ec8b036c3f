package com.landavo.base.v5.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Where network tasks run when they should not wait behind the serial AsyncTask queue.
 */
public class NetworkOperator {
    public static Executor executor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
