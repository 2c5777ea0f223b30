/*
 * Stand-in for the Facebook SDK's LoginManager (no Facebook service here), written from
 * WelcomeActivity and SettingsFragment. logInWithReadPermissions(activity, ..) starts the stand-in
 * sign-in screen com.stubs.DeviceSignInActivity for the account type "com.facebook.auth.login"
 * (request code 64206); the activity passes the result to its CallbackManager, which reports to the
 * registered FacebookCallback: onSuccess with a LoginResult for the first such account the device
 * holds, onCancel when it holds none (the screen returns RESULT_CANCELED), onError when the result
 * carries no account. logOut() has nothing to clear: no session is kept.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.stubs.DeviceSignInActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    static final int REQUEST_CODE = 64206;
    static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(DeviceSignInActivity.intent(activity, ACCOUNT_TYPE), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.Impl.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String profile = data == null ? null : data.getStringExtra(DeviceSignInActivity.EXTRA_PROFILE);
                try {
                    if (profile == null) throw new JSONException("no account in the result");
                    callback.onSuccess(new LoginResult(new AccessToken(new JSONObject(profile))));
                } catch (JSONException e) {
                    callback.onError(new FacebookException("Login failed: " + e.getMessage()));
                }
            }
        });
    }

    public void logOut() {
    }
}
