package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** Part of the Google Sign-In stand-in: a task that is already complete with a result or a failure. */
final class CompletedTask<T> extends Task<T> {
    private final T result;
    private final Exception failure;

    CompletedTask(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (failure == null) {
            return result;
        }
        if (exceptionType.isInstance(failure)) {
            throw exceptionType.cast(failure);
        }
        // The Play Services Task throws RuntimeExecutionException here instead.
        throw new IllegalStateException(failure);
    }

    @Override
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
