/*
 * Stand-in for Firebase Auth's AuthResult: the result type of signInWithCredential; the app reads
 * the signed-in user from FirebaseAuth.getCurrentUser(), so it has no members.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
