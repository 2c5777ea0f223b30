/*
 * Stand-in for Firebase Instance ID (no Firebase service here), written from WelcomeActivity and
 * LoginActivity: getInstance().getInstanceId() gives a completed Task with this install's push
 * token. The token is made (random) the first time and kept in the app's SharedPreferences file
 * "firebase_iid_stand_in", so it lasts until the app's data is cleared; when it is made, the app's
 * messaging service hears of it through onNewToken (FirebaseMessagingService.deliverNewToken).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.stubs.AppContext;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context context = AppContext.get();
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
        String token;
        synchronized (this) {
            token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).commit();
                FirebaseMessagingService.deliverNewToken(context, token);
            }
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
