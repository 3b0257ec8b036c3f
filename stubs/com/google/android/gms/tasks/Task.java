// Stand-in for Google Play services' Task: work run on its own thread whose end is told to listeners on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public Task(Callable<T> work) {
        new Thread(() -> {
            T value = null;
            Exception failure = null;
            try {
                value = work.call();
            } catch (Exception e) {
                failure = e;
            }
            T finalValue = value;
            Exception finalFailure = failure;
            main.post(() -> {
                result = finalValue;
                exception = finalFailure;
                complete = true;
                for (OnCompleteListener<T> listener : listeners) {
                    listener.onComplete(this);
                }
                listeners.clear();
            });
        }).start();
    }

    /**
     * Call on the main thread; a listener added after the end is told on the next turn of the
     * main looper.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            main.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addOnCompleteListener(task -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Throws the failure if it is of the given type, any other failure wrapped.
     */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }
}
