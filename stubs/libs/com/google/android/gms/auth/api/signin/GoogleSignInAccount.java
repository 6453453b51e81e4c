/*
 * Holds only a name, an email and a photo, while the SDK's account also has an id and tokens.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** Stand-in for Google Sign-In's GoogleSignInAccount: the account a sign-in returned. */
public class GoogleSignInAccount {
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String displayName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
