/*
 * Handles Firebase Cloud Messaging callbacks: new tokens are stored through Firebase and reported
 * with an empty argument, and incoming messages that carry a notification payload are shown as
 * notifications.
 */
package com.xl.sdk.ibridge;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagReceiver extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessagReceiver";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i(TAG,"onNewToken: " + s);
        // New tokens are saved so they can be read later, and sent to the XL server when the game runs
        // (the account id is read there).
        Firebase.saveTokenToPrefs(this, s);
        // The empty string is passed as the argument, and the stored token is saved just before
        // this call.
        Firebase.sendPushTokenToXLSDKUrl("");
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            Log.i(TAG, "remoteMessage == null");
            return;
        }

        // Data-only messages stop here, so only messages with a notification payload reach
        // showNotification.
        if (remoteMessage.getNotification() == null) {
            Log.i(TAG, "remoteMessage.getNotification() == null");
            return;
        }

        Log.i(TAG,"getBody: " + remoteMessage.getNotification().getBody());

        if (remoteMessage.getFrom() != null){
            Log.i(TAG,"From: " + remoteMessage.getFrom());
        }
        if (remoteMessage.getMessageId() != null){
            Log.i(TAG,"getMessageId: " + remoteMessage.getMessageId());
        }

        // Every notification shown from here passes id 0.
        int notificationId = 0;
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Message getData: " + remoteMessage.getData());
            // Messages whose data contains this key are logged and never shown.
            if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
                Log.i(TAG, "Message contain af-uinstall-tracking");
                return;
            }
        }

        Firebase.showNotification(notificationId,remoteMessage);

    }


}
