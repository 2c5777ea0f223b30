/*
 * Stand-in for Google Sign-In's GoogleSignIn (no Google Play services here), written from
 * WelcomeActivity: getClient(activity, options) gives the client whose sign-in intent opens the
 * stand-in sign-in screen; getSignedInAccountFromIntent(data) turns that screen's result into a
 * completed Task: the GoogleSignInAccount of the signed-in device account, or an ApiException
 * (SIGN_IN_REQUIRED) when the result holds no account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.stubs.DeviceSignInActivity;

import org.json.JSONObject;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String profile = data == null ? null : data.getStringExtra(DeviceSignInActivity.EXTRA_PROFILE);
        try {
            if (profile != null) {
                return Tasks.forResult(new GoogleSignInAccount(new JSONObject(profile),
                        data.getBooleanExtra(GoogleSignInClient.EXTRA_ID_TOKEN_REQUESTED, false)));
            }
        } catch (Exception e) {
            // an unreadable result is a refused sign-in
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account signed in")));
    }
}
