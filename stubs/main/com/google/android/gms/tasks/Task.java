// Stand-in for Google Play Services' com.google.android.gms.tasks.Task (not served here). Every
// Task of the stand-in is already complete (see Tasks); as in Play Services, a completion listener
// runs on the main thread, posted to the main looper, even when the task is already complete.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
