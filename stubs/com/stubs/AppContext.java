/*
 * Part of the stand-ins in stubs/ (not third-party code): gives the stand-ins whose real API takes
 * no Context (FacebookSdk.getApplicationContext, FirebaseInstanceId.getInstance) the running
 * Application, as ActivityThread knows it (on a device and under Robolectric).
 */
package com.stubs;

import android.content.Context;

public final class AppContext {

    private AppContext() {
    }

    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
