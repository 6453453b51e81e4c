package com.google.android.play.core.tasks;

/** Stand-in for Play Core's Task: the result of an asynchronous call. */
public abstract class Task<ResultT> {
    /** The listener runs on the main thread with the result once the task has succeeded. */
    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);
}
