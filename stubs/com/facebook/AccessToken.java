/*
 * Stand-in for the Facebook SDK's AccessToken: what the LoginManager stand-in hands back for the
 * signed-in device account (see com.stubs.DeviceSignInActivity); getUserId() is the account's id,
 * and the GraphRequest stand-in answers "me" from the profile it carries.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private final String userId;
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
        this.userId = profile.optString("id");
    }

    public String getUserId() {
        return userId;
    }
}
