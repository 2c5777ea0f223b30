/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: the device account of type "com.google" the
 * stand-in sign-in screen signed in. getId() is its id; getIdToken() (when the options requested
 * one) is its profile {id, name, email, picture} as Base64 (URL-safe) JSON, which the FirebaseAuth
 * stand-in reads back in signInWithCredential.
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {

    private final String id, idToken;

    GoogleSignInAccount(JSONObject profile, boolean withIdToken) {
        id = profile.optString("id");
        idToken = withIdToken ? Base64.encodeToString(profile.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP) : null;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
