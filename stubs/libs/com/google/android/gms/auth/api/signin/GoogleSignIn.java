package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In (play-services-auth, not usable here). There is no fixed account:
 * the account comes from the result Intent that the sign-in screen hands to onActivityResult, as
 * Google's own screen would return it. A run or test answers the Intent of
 * GoogleSignInClient.getSignInIntent() (action "com.google.android.gms.auth.GOOGLE_SIGN_IN") with
 * these String extras:
 * <ul>
 * <li>"email": the account's address (required);</li>
 * <li>"displayName": the account's name;</li>
 * <li>"photoUrl": the account's picture URL.</li>
 * </ul>
 * A cancelled result (no Intent) or one without an email fails with ApiException.
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // Neither argument is used here, unlike the library, whose client asks for what the
        // options request.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null || email.isEmpty()) {
            return new CompletedTask<>(null, new ApiException("12501: sign-in cancelled or empty"));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        return new CompletedTask<>(new GoogleSignInAccount(data.getStringExtra("displayName"), email,
                photoUrl == null || photoUrl.isEmpty() ? null : Uri.parse(photoUrl)), null);
    }
}
