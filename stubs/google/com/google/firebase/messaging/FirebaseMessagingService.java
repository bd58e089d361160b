// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): the
// Service an app extends to receive push messages and new registration tokens. No message arrives
// from a server here; a test delivers one by calling onMessageReceived (with a message made by
// RemoteMessage.Builder) or onNewToken on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
