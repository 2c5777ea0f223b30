/*
 * Stand-in for the Facebook SDK's GraphRequest (no Graph API here), written from WelcomeActivity:
 * newMeRequest(token, callback) answers "me" from the signed-in device account the token carries:
 * id, name, email and picture {data {url}}, limited to the "fields" parameter when one is set.
 * executeAsync() delivers the answer on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) return null;
        JSONObject p = accessToken.profile;
        String fields = parameters.getString("fields", "id,name");
        try {
            JSONObject me = new JSONObject();
            for (String f : fields.split(",")) {
                f = f.trim();
                if (f.equals("picture")) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", p.optString("picture"))));
                } else if (p.has(f)) {
                    me.put(f, p.get(f));
                }
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
