/*
 * Receives Firebase Cloud Messaging callbacks and only logs them under the "Firebase" tag: a
 * refreshed registration token, the sender of each incoming message, its data map when non-empty
 * and its notification body when present.
 */
package com.common.unit.firebase;

import com.common.unit.AppLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        AppLogger.log("Firebase", "Refreshed token: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The base class handles the message first; nothing here is stored or displayed, only
        // logged.
        super.onMessageReceived(remoteMessage);

        AppLogger.log("Firebase", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            AppLogger.log("Firebase", "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            AppLogger.log("Firebase", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

}
