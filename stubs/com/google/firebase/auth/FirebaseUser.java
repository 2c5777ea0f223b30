/*
 * Stand-in for Firebase Auth's FirebaseUser: the user FirebaseAuth.signInWithCredential built from
 * the Google account's profile (name or null when it has none, e-mail, picture URL or null).
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String displayName, email;
    private final Uri photoUrl;

    FirebaseUser(String displayName, String email, Uri photoUrl) {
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
