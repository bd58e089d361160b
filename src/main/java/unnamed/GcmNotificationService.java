/*
 * Does the work the receiver enqueues: it URL-decodes the "message" extra as UTF-8 and, only when
 * that yields text, posts a notification that opens SplashActivity through a back-stack-built
 * PendingIntent. The sound comes from a preference path or the system default, and from API 26 a
 * per-sound channel is created before posting. It shares AppState.currentPosition with
 * GcmIntentService.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.SplashActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class GcmNotificationService extends JobIntentService {

    /**
     * JobIntentService requires every enqueue for one service class to use the same job id, so all
     * work goes through this constant.
     */
    static final int JOB_ID = 1000;

    /**
     * Static entry used by the receiver; the queued intents are later handled one at a time in
     * onHandleWork.
     */
    static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GcmNotificationService.class, JOB_ID, intent);
    }

    private static final String TAG = "GcmNotificationService";
    NotificationManager notificationManager;


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String str = null;
        try {
            str = URLDecoder.decode(intent.getStringExtra("message"), "UTF-8");

            if (str != null)
                Log.d("JDOE_MESSAGEEEE", "MESSAGE: " + str);
        } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
            Log.e("HANDLE_INTENT", "" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        Intent splashIntent = new Intent(this, SplashActivity.class);
        // A missing or undecodable message posts nothing here.
        if(str!=null)
        showNotification(str, splashIntent);
    }

    private void showNotification(String str, @NonNull Intent intent) {
        Log.d("JDOE_MESSAGEEEE", "MESSAGE: " + str);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The counter before the increment is the request code, and the value after it is the
        // notification id, e.g. 7 and 8, so successive messages get distinct values while the
        // counter only grows.
        PendingIntent pendingIntent = TaskStackBuilder.create(this).addNextIntent(intent).getPendingIntent(AppState.currentPosition, PendingIntent.FLAG_UPDATE_CURRENT);

        AppState.currentPosition++;

        String gcmSoundPath = AppPreferences.getGcmSoundPath(getApplicationContext());
        Uri uri = (!gcmSoundPath.equals("-1")) ? Uri.parse(gcmSoundPath) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // From API 26 the channel's sound is played, and a channel keeps the sound it was made
        // with, so each chosen sound has a channel of its own.
        String channelId = "gcm.notification.android_channel_id" + gcmSoundPath;

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.icon_notification)
                .setContentText(str)
                .setSound(uri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // Runs for every message; re-creating an existing channel id leaves its stored settings as
        // they are, and on API 26+ the channel must exist before notify or the notification is not
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(AppState.currentPosition, notification);
    }
}
