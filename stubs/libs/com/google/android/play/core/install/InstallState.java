package com.google.android.play.core.install;

/** Stand-in for Play Core's InstallState: a step of an update's download and install. */
public abstract class InstallState {
    /** One of install.model.InstallStatus. */
    public abstract int installStatus();
}
