/*
 * Runs a Kotlin lambda on the activity's UI thread: immediately if the caller is already there,
 * otherwise posted to that thread's queue.
 */
package com.pelvenor.gallery.utils;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Hands work started on a worker thread back to the activity's UI thread, where Glide starts its
 * loads.
 */
public class BackgroundRunner {
    private final Activity activity;

    public BackgroundRunner(Activity activity) {
        this.activity = activity;
    }

    public void run(Function0<Unit> task) {
        // The method reference adapts the lambda to a Runnable, and its Unit result is dropped.
        activity.runOnUiThread(task::invoke);
    }
}
