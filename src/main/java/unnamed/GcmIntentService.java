/*
 * URL-decodes the "message" extra as UTF-8 and posts a notification titled with the app name,
 * whose tap opens SplashActivity through a back-stack-built PendingIntent. The sound comes from a
 * stored preference path or the system default. It reads and then increments the static
 * AppState.currentPosition counter, which GcmNotificationService also uses.
 */
package unnamed;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.SplashActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import androidx.annotation.NonNull;
import androidx.core.app.TaskStackBuilder;

public class GcmIntentService extends IntentService {


    private static String TAG = "cbc";
    public int notificationId = 1;
    NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays null when the extra is missing or badly encoded; the caught exceptions are only
        // logged, and the notification is still posted, with no text.
        String str = null;
        try {
            str = URLDecoder.decode(intent.getStringExtra("message"), "UTF-8");
            Log.d("JDOE_MESSAGE", "MESSAGE: " + str);
        } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
            Log.e("HANDLE_INTENT", "" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        Intent splashIntent = new Intent(this, SplashActivity.class);
        showNotification(str, splashIntent);
    }

    private void showNotification(String str, @NonNull Intent intent) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the counter as the request code so each message gets its own PendingIntent; a
        // repeated code would make FLAG_UPDATE_CURRENT update the earlier one.
        PendingIntent pendingIntent = TaskStackBuilder.create(this).addNextIntent(intent).getPendingIntent(AppState.currentPosition, PendingIntent.FLAG_UPDATE_CURRENT);

        AppState.currentPosition++;

        String gcmSoundPath = AppPreferences.getGcmSoundPath(getApplicationContext());
        // A stored path of "-1" selects the system default notification sound; any other value is
        // parsed as a Uri.
        Uri uri = (!"-1".equals(gcmSoundPath)) ? Uri.parse(gcmSoundPath) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.icon_notification)
                .setContentText(str)
                .setSound(uri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // The id is the counter after the increment: if currentPosition was 5, the request code
        // was 5 and the notification id is 6.
        notificationManager.notify(AppState.currentPosition, notification);
    }
}
