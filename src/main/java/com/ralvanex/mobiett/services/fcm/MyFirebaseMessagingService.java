/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications that open
 * SplashActivity, and saves each new registration token through AppPreferences. onMessageReceived
 * passes on only messages that carry a title, a body and a type. showNotification then builds the
 * launch intent. A busline type attaches a BusLine built from the node field by parseJsonObject
 * and parseBusLine, and a url type attaches the url field. One random value from
 * generateRequestCode serves as both the PendingIntent request code and the notification id.
 */
package com.ralvanex.mobiett.services.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.ui.activities.SplashActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;
import unnamed.AppPreferences;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {

            // Body, title and type must all be present; a message lacking any of them is dropped
            // without a notification.
            if ((remoteMessage.getData().get("body") != null) &&
                    (remoteMessage.getData().get("title")) != null &&
                    (remoteMessage.getData().get("type") != null)) {

                showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body")
                        , remoteMessage);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.e(TAG, "NewToken = " + s);

        AppPreferences.setFcmToken(getApplicationContext(), s);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void showNotification(String title, String messageBody, RemoteMessage remoteMessage) {

        // The value lies in 15..200 and is used both as request code and notification id; two
        // notifications drawing the same value share an id, so the later one updates the earlier
        // in the tray.
        int notificationId = generateRequestCode();
        Intent intent = new Intent(this, SplashActivity.class);

        if (remoteMessage.getData().get("type") != null) {
            // The type is matched case-insensitively, so URL or BusLine also match. A busline type
            // without a node, or a url type without a url, leaves the intent with only the
            // notification marker.
            if (remoteMessage.getData().get("type").toLowerCase().equals("busline") && remoteMessage.getData().get("node") != null) {

                JSONObject jsonObject = parseJsonObject(remoteMessage.getData().get("node"));

                // parseBusLine returns null only when the node text was not valid JSON; a BusLine
                // whose fields failed to parse is still attached. The lower-case busline key is
                // just a marker, and the object itself travels under busLine.
                BusLine busLine = parseBusLine(jsonObject);
                if (busLine != null) {
                    intent.putExtra("busline", "busline");
                    intent.putExtra("busLine", busLine);
                }
            } else if (remoteMessage.getData().get("type").toLowerCase().equals("url") && remoteMessage.getData().get("url") != null) {
                intent.putExtra("url", remoteMessage.getData().get("url"));
            }
        }
        intent.putExtra("notification", "bildirim");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_ONE_SHOT lets the PendingIntent be sent once, and auto-cancel removes the
        // notification when it is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "mobiett_notification_channel_id")
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification needs a channel, so the channel is created
            // here before notify. Creating it again on every message keeps the existing channel
            // with this id.
            NotificationChannel notificationChannel = new NotificationChannel("mobiett_notification_channel_id", "Mobiett", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setSmallIcon(R.mipmap.mobiett_icon_notification);
        }
        else {
            notificationBuilder.setSmallIcon(R.drawable.icon_app_circle_mobiett);
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

    }

    /**
     * Returns the parsed object, or null when result is not valid JSON, in which case an
     * unknown-error toast is shown as well.
     */
    private JSONObject parseJsonObject(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            // Messages arrive on a worker thread; a toast needs the main one.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getApplicationContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_LONG).show());
        }
        return jsonObject;
    }

    private BusLine parseBusLine(JSONObject result) {
        if (result == null) {
            return null;
        }

        BusLine busLine = new BusLine();

        try {

            // getString throws for a missing id, code or name; the catch below then returns the
            // BusLine with whatever fields were set before the failure and without directions.
            busLine.id = result.getString("id");
            busLine.code = result.getString("code");
            busLine.name = result.getString("name");

            ArrayList<DIRECTION_TYPE> direction = new ArrayList<>();

            // With two or more entries both directions are added, DEPARTURE first, without reading
            // the entries: ["ARRIVAL","ARRIVAL"] still yields DEPARTURE and ARRIVAL.
            if (result.getJSONArray("directions").length() > 1) {
                DIRECTION_TYPE dir = DIRECTION_TYPE.DEPARTURE;

                direction.add(dir);
                dir = DIRECTION_TYPE.ARRIVAL;

                direction.add(dir);
            } else {
                // A single entry is matched exactly against ARRIVAL or DEPARTURE, and any other
                // value leaves the list empty. An empty array makes get(0) throw, so directions
                // stays unset.
                if (result.getJSONArray("directions").get(0).equals("ARRIVAL")) {
                    direction.add(DIRECTION_TYPE.ARRIVAL);
                } else if (result.getJSONArray("directions").get(0).equals("DEPARTURE")) {
                    direction.add(DIRECTION_TYPE.DEPARTURE);
                }
            }
            busLine.directions = direction;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return busLine;
    }

    private int generateRequestCode() {
        Random rand = new Random();
        // nextInt(186) yields 0..185, so the result runs from 15 to 200 inclusive.
        return rand.nextInt(186) + 15;
    }
}
