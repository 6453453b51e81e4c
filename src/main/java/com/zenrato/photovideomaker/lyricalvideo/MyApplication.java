/*
 * Runs when the app process starts: it stores itself in a static field and in AppState.appContext,
 * then registers the shared ForegroundTracker so every activity's lifecycle events are counted.
 */
package com.zenrato.photovideomaker.lyricalvideo;

import android.annotation.SuppressLint;
import android.app.Application;

import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;

public class MyApplication extends Application {
    private static MyApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppState.appContext = this;
        ForegroundTracker tracker = ForegroundTracker.getInstance();
        this.registerActivityLifecycleCallbacks(tracker);
    }
}
