package com.google.android.gms.tasks;

import android.app.Activity;

/** Stand-in for Google Play services' Task: the result of an asynchronous call. */
public abstract class Task<TResult> {
    /** The result, or the failure itself when it is of the given type. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    /** The listener runs on the main thread once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
