/*
 * Receives Firebase Cloud Messaging token refreshes and data messages, and turns each usable data
 * message into a system notification. onNewToken keeps the new token in shared preferences and on
 * the application object. onMessageReceived reads the payload keys and passes them to
 * sendNotification. sendNotification builds an intent for either the feedback screen or the
 * conversation screen, wraps it in a PendingIntent keyed by the current time, and posts it on a
 * high-importance channel. When no nonzero CustomerID is stored, it opens the welcome screen
 * instead of posting anything.
 */
package com.evvedor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.commons.ApplicationData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvonex.R;
import com.ui.LeaveFeedbackActivity;
import com.ui.account.WelcomeActivity;
import com.ui.timeLineSec.DialogueDetails;
import com.utils.StoreSharePreference;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    NotificationChannel mChannel;
    /**
     * Channel id used both when creating the channel and on the builder, so every notification
     * posted here lands on that high-importance channel.
     */
    String CHANNEL_ID = "my_channel_02";
    CharSequence name = "SyvoNex";
    int importance = NotificationManager.IMPORTANCE_HIGH;
    private NotificationManager mNotificationManager;

    /**
     * Called when a new token for the default Firebase project is generated.
     *
     * @param token The token used for sending messages to this application instance.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("AccessTokenManager", "Refreshed token");
        // The token is kept in two places: preferences under "FCMToken", which outlive the
        // process, and the application object's field for the running process.
        StoreSharePreference.SSP().putString("FCMToken", token);
        ((ApplicationData) getApplication()).fcmToken = token;
        sendRegistrationToServer(token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Only data payloads are handled; a message with an empty data map does nothing beyond the
        // superclass call.
        if (remoteMessage.getData().size() > 0) {
            Log.e("TAG_ANDROID", "Message data payload: " + remoteMessage.getData().toString());

            try {

                Map<String, String> params = remoteMessage.getData();
                // Every value in the FCM data map is a String, so the getString calls below read
                // them back unchanged.
                JSONObject object = new JSONObject(params);
                Log.e("JSON_OBJECT", object.toString());
                // getString throws when a key is missing, so a payload lacking any of these seven
                // keys is dropped by the catch and shows nothing. Only Title is optional and
                // yields "" when absent. The HTML entity &#39; is turned back into an apostrophe.
                String sMessage = object.getString("message").replace("&#39;", "'");
                String sCaseId = object.getString("CaseId");
                String sGOTO = object.getString("Goto");
                String sNotId = object.getString("NotificationID");
                String sUniqueId = object.getString("UniqueId");
                String sCaseComnId = object.getString("CaseCommId");
                String sMainCorp = object.getString("MainCorpNo");

                String sTitle = object.optString("Title");
                Log.e("TITLE", "" + sGOTO);
                sendNotification(sMessage, sCaseId, sGOTO, sNotId, sUniqueId, sCaseComnId, sMainCorp, sTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*
     * To display the notification
     **/
    private void sendNotification(String messageBody, String sCaseId, String sGOTO
            , String sNotId, String sUniqueId, String sCaseComnId, String sMainCorp, String sTitle) {

        Log.e("######MESSAGE", messageBody);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android 8 and up, notifications need a channel; creating one with an id that already
        // exists leaves the existing channel in place, so repeating this on each message is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // The millisecond clock is narrowed to int by keeping its low 32 bits, so the value may be
        // negative. It serves as both the notification id and the PendingIntent request code, so
        // each message gets its own entry and intent. Two messages in the same millisecond share
        // an id, and the second replaces the first.
        int notificationNum = (int) System.currentTimeMillis();
        // A notification is posted only when a nonzero CustomerID is stored; otherwise the else
        // branch opens the welcome screen.
        if (StoreSharePreference.SSP().getInt("CustomerID") != 0) {
            Intent intent;
            // The body must match this exact text, ignoring case and including the CRLF between
            // its two lines, to open the feedback screen; any other body opens the conversation
            // details.
            if(messageBody.equalsIgnoreCase("Message Resolved:\r\nHow did we do?")){
                 intent = new Intent(this, LeaveFeedbackActivity.class);
            }else{
                 intent = new Intent(this, DialogueDetails.class);
            }

            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("message", messageBody);
            intent.putExtra("webcall", "fill_ltId");
            if(messageBody.equalsIgnoreCase("Message Resolved:\r\nHow did we do?")){
                intent.putExtra("isFeedback", true);
            }
            intent.putExtra("NotificationID", sNotId);

            if (sMainCorp != null) {
                intent.putExtra("maincorp", sMainCorp);
            }
            if (sCaseComnId != null) {
                intent.putExtra("case_commuId", sCaseComnId);
            }

            if (sCaseId != null) {
                intent.putExtra("caseId", sCaseId);
            }

            if (sGOTO != null) {
                intent.putExtra("goto", sGOTO);
            }
            intent.putExtra("type", "Notification");
            intent.putExtra( "Title", sTitle );

            ((ApplicationData) this.getApplication()).mNotificationId.add(notificationNum);
            PendingIntent pendingIntent;
            // From Android 12, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // used there; older versions use FLAG_UPDATE_CURRENT.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(
                        this,
                        notificationNum /* Request code */,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE );
            }
            else
                pendingIntent = PendingIntent.getActivity(
                        this,
                        notificationNum /* Request code */,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT );


            // The title is a fixed string resource, not sTitle. The vibration pattern waits 1 s,
            // then buzzes twice for 1 s with a 1 s gap. On Android 8 and up, the channel's
            // settings govern sound and vibration instead of these setters.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher_nexus)
                    .setColor(getResources().getColor(R.color.notification_color))
                    .setContentTitle(getResources().getString(R.string.lets_talk_exclamation))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setChannelId(CHANNEL_ID);
            // Auto-cancel removes the notification once the user taps it.
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setContentIntent(pendingIntent);
            Notification notification = notificationBuilder.getNotification();


            // mChannel was already created earlier in this call under the same version check, so
            // it is not null here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            mNotificationManager.notify(notificationNum, notification);

            Log.e("", "Notification send:-");
        } else {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            stopService(intent);
        }

    }

    /**
     * Hook for sending the token to the app server; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
