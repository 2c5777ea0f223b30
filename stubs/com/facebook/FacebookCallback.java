/*
 * Stand-in for the Facebook SDK's FacebookCallback, as WelcomeActivity implements it: the outcome
 * of a login started by the LoginManager stand-in.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
