/*
 * Stand-in for Firebase Auth's GoogleAuthProvider: getCredential(idToken, accessToken) wraps the ID
 * token of the Google Sign-In stand-in for FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
