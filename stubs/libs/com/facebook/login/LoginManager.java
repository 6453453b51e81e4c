package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Facebook SDK's LoginManager (facebook-login, not usable here). There is no fixed
 * account. Logging in starts Facebook's login screen by action only ("com.facebook.LOGIN", request
 * code 64206, the permissions in the String list extra "permissions"); a run or test
 * answers it, as Facebook's screen would, with RESULT_OK and the user's profile fields as String
 * extras:
 * <ul>
 * <li>"id": the user id (required);</li>
 * <li>"first_name", "last_name" (and any other field a Graph "me" request may ask for).</li>
 * </ul>
 * The activity's CallbackManager then reports onSuccess with a token carrying those fields (which
 * GraphRequest.newMeRequest answers with); a cancelled result (not RESULT_OK, or no Intent) reports
 * onCancel, and one without an id onError.
 */
public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        // This starts an intent by its action alone, where the SDK opens its own login activity.
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // This only clears the current token, where the SDK also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    /** Called by the CallbackManager stand-in with each result its activity receives. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        Bundle fields = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || fields == null) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (fields.getString("id") == null) {
            if (callback != null) {
                callback.onError(new FacebookException("The login result carries no user id"));
            }
        } else {
            // The token holds just the result's extras, with no token string, expiry or
            // permissions like the SDK's.
            AccessToken accessToken = new AccessToken(fields);
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) {
                callback.onSuccess(new LoginResult());
            }
        }
        return true;
    }
}
