/*
 * Stand-in for the Facebook SDK's FacebookSdk (no Facebook service here), written from this app's
 * caller (SettingsFragment): getApplicationContext() gives the running Application.
 */
package com.facebook;

import android.content.Context;

import com.stubs.AppContext;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return AppContext.get();
    }
}
