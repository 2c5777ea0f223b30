/*
 * Stand-in for Google Sign-In's GoogleSignInClient: getSignInIntent() opens the stand-in sign-in
 * screen com.stubs.DeviceSignInActivity for accounts of type "com.google"; signOut() has nothing to
 * clear (no session is kept) and returns a completed Task.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.stubs.DeviceSignInActivity;

public class GoogleSignInClient {

    static final String EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested";
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return DeviceSignInActivity.intent(context, "com.google")
                .putExtra(EXTRA_ID_TOKEN_REQUESTED, options.idTokenRequested);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
