package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's AccessToken (facebook-login, not usable here): the signed-in
 * user, holding the profile fields that the login result carried (see LoginManager).
 */
public final class AccessToken {
    private static AccessToken current;

    final Bundle fields;

    public AccessToken(Bundle fields) {
        this.fields = new Bundle(fields);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // This only sets a static field, where the SDK also persists the token and broadcasts the
        // change.
        current = accessToken;
    }
}
