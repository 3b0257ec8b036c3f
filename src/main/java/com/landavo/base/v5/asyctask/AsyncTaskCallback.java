package com.landavo.base.v5.asyctask;

import com.landavo.base.v5.global.AsyncTaskType;

/**
 * Receiver of the tasks' results. A task first passes its error text (empty when none) to
 * setErrorMsg from the background thread, then the result to handleCallback on the UI thread.
 */
public interface AsyncTaskCallback {

    void handleCallback(Object response, AsyncTaskType asyncTaskType, boolean hasError);

    void setErrorMsg(String errorMsg);
}
