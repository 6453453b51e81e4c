package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Play Core's in-app update manager (play-core, not usable here). There is no store:
 * it answers "no update available" until a test's own call to {@link #setStoreState} says
 * otherwise. Starting the flow for an available update marks it downloading; a test then sets
 * DOWNLOADED, which registered listeners hear; completeUpdate installs it (listeners hear
 * INSTALLED) and the store has no update again.
 */
public class AppUpdateManager {
    private static int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private static int installStatus = InstallStatus.UNKNOWN;
    private static final Set<InstallStateUpdatedListener> listeners = new CopyOnWriteArraySet<>();

    AppUpdateManager() {
    }

    /** For tests only: what the store answers from now on; listeners hear the new install status. */
    public static void setStoreState(int availability, int status) {
        updateAvailability = availability;
        publish(status);
    }

    private static void publish(final int status) {
        installStatus = status;
        InstallState state = new InstallState() {
            @Override
            public int installStatus() {
                return status;
            }
        };
        for (InstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        final AppUpdateInfo info = new AppUpdateInfo(updateAvailability, installStatus);
        return new Task<AppUpdateInfo>() {
            @Override
            public Task<AppUpdateInfo> addOnSuccessListener(OnSuccessListener<? super AppUpdateInfo> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(info));
                return this;
            }
        };
    }

    /** Returns whether a flow started: only for an available update. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        // No update dialog opens and no result reaches the activity, so activity and requestCode
        // go unused; the library starts the store's update flow for a result.
        publish(InstallStatus.DOWNLOADING);
        return true;
    }

    public void completeUpdate() {
        // This only announces INSTALLED and restarts nothing, unlike the library, whose
        // completeUpdate restarts the app to install a downloaded update.
        if (installStatus == InstallStatus.DOWNLOADED) {
            updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
            publish(InstallStatus.INSTALLED);
        }
    }
}
