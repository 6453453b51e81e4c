/*
 * Counts activity lifecycle events to keep two static flags: isInForeground is true while at least
 * one activity is resumed, and isVisible is true while at least one is started. The counts only
 * move once the single shared instance is registered as lifecycle callbacks, and other code then
 * reads the static booleans directly. Each resume or start adds one and each pause or stop
 * subtracts one, so the flags follow the net count rather than any single activity.
 */
package com.zenrato.photovideomaker.lyricalvideo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private static ForegroundTracker instance;
    private int resumedCount;
    private int startedCount;

    public static boolean isInForeground;
    public static boolean isVisible;

    private ForegroundTracker() {
    }

    public static ForegroundTracker getInstance() {
        if (instance == null)
            instance = new ForegroundTracker();
        return instance;
    }

    private void setForeground(boolean foreground) {
        if (ForegroundTracker.isInForeground == foreground) {
            return;
        }
        ForegroundTracker.isInForeground = foreground;
    }

    private void setVisible(boolean visible) {
        if (ForegroundTracker.isVisible == visible) {
            return;
        }
        ForegroundTracker.isVisible = visible;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Android pauses the outgoing activity before resuming the next one, so during a switch
        // the count dips from 1 to 0 and isInForeground is briefly false until the next resume
        // sets it back.
        this.resumedCount -= 1;
        boolean foreground = this.resumedCount > 0;
        this.setForeground(foreground);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.resumedCount += 1;
        boolean foreground = this.resumedCount > 0;
        this.setForeground(foreground);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The next activity starts before the previous one stops, so across a switch startedCount
        // goes 1, 2, 1 and isVisible stays true.
        this.startedCount += 1;
        boolean visible = this.startedCount > 0;
        this.setVisible(visible);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.startedCount -= 1;
        boolean visible = this.startedCount > 0;
        this.setVisible(visible);
    }

}
