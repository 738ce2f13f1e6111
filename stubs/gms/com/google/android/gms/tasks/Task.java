/* Stand-in for Google Play services' Task (play-services-tasks); written for this project from its callers. A task
 * is completed once, through its TaskCompletionSource, with a result or an exception; listeners added before or
 * after that are called on the main thread. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The pending or finished result of an asynchronous operation. */
public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** The result of a task that succeeded; throws IllegalStateException otherwise. */
    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new IllegalStateException("Task failed", exception);
        return result;
    }

    /** The exception of a task that failed, or null. */
    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
            if (exception == null) postSuccess(listener, result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
            if (exception != null) postFailure(listener, exception);
        }
        return this;
    }

    void setResult(TResult result) {
        complete(result, null);
    }

    void setException(Exception exception) {
        if (exception == null) throw new NullPointerException("exception");
        complete(null, exception);
    }

    private synchronized void complete(TResult result, Exception exception) {
        if (complete) throw new IllegalStateException("Task is already complete");
        this.complete = true;
        this.result = result;
        this.exception = exception;
        if (exception == null) {
            for (OnSuccessListener<? super TResult> listener : successListeners) postSuccess(listener, result);
        } else {
            for (OnFailureListener listener : failureListeners) postFailure(listener, exception);
        }
        successListeners.clear();
        failureListeners.clear();
    }

    private void postSuccess(final OnSuccessListener<? super TResult> listener, final TResult value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(value);
            }
        });
    }

    private void postFailure(final OnFailureListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(e);
            }
        });
    }
}
