// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): the
// Service an app extends to receive push messages and new registration tokens. No message arrives
// from a server here; a test (or anything) delivers one by starting the service with an intent as
// the library's receiver would: action "com.google.firebase.MESSAGING_EVENT" (or
// "com.google.android.c2dm.intent.RECEIVE") with the message fields as string extras ->
// onMessageReceived(new RemoteMessage(extras)); action "com.google.firebase.messaging.NEW_TOKEN"
// with extra "token" -> onNewToken(token). A test may also call those two methods directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_MESSAGING_EVENT.equals(action) || ACTION_RECEIVE.equals(action)) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if (ACTION_NEW_TOKEN.equals(action)) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
