// Stand-in for Firebase messaging's com.google.firebase.messaging.FirebaseMessagingService (not served by any registry).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that Firebase Cloud Messaging hands incoming messages to. Nothing delivers pushes here: a
 * caller delivers a message the way FCM would, by calling {@link #onMessageReceived(RemoteMessage)}
 * on the created service.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each incoming message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
