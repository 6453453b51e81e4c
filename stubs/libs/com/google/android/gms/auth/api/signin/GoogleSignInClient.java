package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's GoogleSignInClient. The sign-in Intent names Google's sign-in
 * screen by action only (see GoogleSignIn for the result it must bring back); the stand-in keeps
 * no signed-in account, so signing out has nothing to clear.
 */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return new CompletedTask<>(null, null);
    }
}
