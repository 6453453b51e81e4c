package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest. There is no Graph server: a "me" request answers,
 * on the main thread, with the requested fields (parameter "fields", comma-separated; all when
 * absent) that the signed-in user's login result carried. Fields it did not carry are left out;
 * without a token the object is null.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The answer is built at once from the token's fields, not fetched over the network; only
        // its delivery is posted to the main thread.
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }

    private JSONObject me() {
        if (accessToken == null) {
            // A null token gives a null object with an empty response, where the SDK reports an
            // error in it.
            return null;
        }
        String fields = parameters.getString("fields");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields == null ? accessToken.fields.keySet() : java.util.Arrays.asList(fields.split(","))) {
                Object value = accessToken.fields.get(field.trim());
                if (value != null) {
                    me.put(field.trim(), String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
