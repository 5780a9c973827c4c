/*
 * Stand-in for Play services' com.google.android.gms.tasks.Task: a result that completes once;
 * listeners are called on the main looper.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<OnCompleteListener<T>>();
    private boolean complete;
    private boolean successful;

    /** Completes the task; called by the service that made it. */
    public void complete(boolean success) {
        synchronized (listeners) {
            complete = true;
            successful = success;
            for (OnCompleteListener<T> listener : listeners) {
                post(listener);
            }
            listeners.clear();
        }
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (listeners) {
            if (complete) {
                post(listener);
            } else {
                listeners.add(listener);
            }
        }
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    private void post(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
