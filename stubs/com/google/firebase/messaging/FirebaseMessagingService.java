/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no push service here), written
 * from com.evvedor.MyFirebaseMessagingService. A plain android.app.Service: the app's subclass is
 * the service the manifest registers for the action com.google.firebase.MESSAGING_EVENT.
 * deliver(context, data) does what the push service does for a data message: it finds that service
 * (PackageManager.queryIntentServices) and starts it with the data as string extras; the started
 * service calls onMessageReceived(RemoteMessage) on the main thread and stops. deliverNewToken does
 * the same for onNewToken (FirebaseInstanceId calls it when it makes the token). Both return the
 * Intent they started (null when no service is registered): under Robolectric, where started
 * services are only recorded, run it with
 * Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    static final String ACTION = "com.google.firebase.MESSAGING_EVENT";
    private static final String EXTRA_NEW_TOKEN = "com.google.firebase.messaging.stand_in.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String token = intent.getStringExtra(EXTRA_NEW_TOKEN);
            if (token != null) {
                onNewToken(token);
            } else {
                Map<String, String> data = new HashMap<>();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) data.put(key, extras.getString(key));
                }
                onMessageReceived(new RemoteMessage(data));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public static Intent deliver(Context context, Map<String, String> data) {
        Intent intent = serviceIntent(context);
        if (intent == null) return null;
        for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        context.startService(intent);
        return intent;
    }

    public static Intent deliverNewToken(Context context, String token) {
        Intent intent = serviceIntent(context);
        if (intent == null) return null;
        intent.putExtra(EXTRA_NEW_TOKEN, token);
        context.startService(intent);
        return intent;
    }

    private static Intent serviceIntent(Context context) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) return null;
        return intent.setClassName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name);
    }
}
