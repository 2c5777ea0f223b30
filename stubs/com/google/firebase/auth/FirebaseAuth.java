/*
 * Stand-in for Firebase Auth (no Firebase service here), written from WelcomeActivity and
 * SettingsFragment: signInWithCredential(credential) reads the profile out of the Google Sign-In
 * stand-in's ID token, makes it the current user and returns a completed Task; a credential without
 * such a token gives a failed Task (FirebaseException). signOut() forgets the user.
 * AuthStateListener is only declared by the app, never registered.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            JSONObject p = new JSONObject(new String(Base64.decode(credential.idToken, Base64.URL_SAFE | Base64.NO_WRAP),
                    StandardCharsets.UTF_8));
            String picture = p.optString("picture");
            currentUser = new FirebaseUser(p.optString("name", null), p.optString("email"),
                    picture.isEmpty() ? null : Uri.parse(picture));
            return Tasks.forResult(new AuthResult());
        } catch (Exception e) {
            return Tasks.forException(new FirebaseException("The credential holds no Google ID token"));
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
