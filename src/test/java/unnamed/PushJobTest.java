/*
 * Drives the app's push handling directly: data messages go to a fresh FCM service, and GCM
 * messages arrive as a broadcast or go straight into the two GCM services. Notifications are read
 * back from the shadow of the system NotificationManager, and tap pulls the intent saved in a
 * notification's content PendingIntent. Some tests then start the app with that intent and wait
 * for the screen it opens. push cancels all notifications first, so each call sees only what its
 * own message posted. The token test and the sound tests rely on state shared with the app: the
 * stored token that device registration reads and the sound path saved in preferences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.services.fcm.MyFirebaseMessagingService;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Push: messages delivered to the app's services, their notifications and what a tap opens. */
public class PushJobTest extends AppTestBase {

    /** Line 10 of the server's city, as the push sender writes it in "node". */
    private static final String LINE_10 = "{\"id\":\"1\",\"code\":\"10\",\"name\":\"Otogar - Üniversite Kampüsü\",\"directions\":[\"DEPARTURE\",\"ARRIVAL\"]}";
    /**
     * A page address used three ways: as the message's url value, as the expected extra and as the
     * URL the web view must load.
     */
    private static final String PAGE = "https://www.transit.example/tr/main/news/42";

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message to the FCM service as Firebase does and returns the one notification it posts (or null). */
    private Notification push(String... keysAndValues) {
        // Without this, a notification left over from an earlier push in the same test would be
        // returned as this one's.
        notifications().cancelAll();
        RemoteMessage.Builder message = new RemoteMessage.Builder("1234@sender.example");
        // Arguments are read in key-value pairs; an odd count makes keysAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service per call, with onMessageReceived run on the test thread, so the
        // notification is already posted when the next line reads it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // At most one notification per message; the caller gets null when the message posted none.
        assertTrue(posted.size() <= 1);
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** The intent a tap on the notification fires. */
    private static Intent tap(Notification notification) {
        // getSavedIntent is the intent the PendingIntent wraps, so tests can check its target and
        // extras without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aLineMessageShowsItsNotificationAndTheTapOpensThatLine() {
        Notification notification = push("title", "Hat 10", "body", "Güzergah değişti", "type", "busline", "node", LINE_10);

        assertEquals("Hat 10", shadowOf(notification).getContentTitle().toString());
        assertEquals("Güzergah değişti", shadowOf(notification).getContentText().toString());
        Intent tap = tap(notification);
        // The tap opens the splash screen, not the line itself; the line is reached when the app
        // starts with that intent.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        ActivityMain main = startApp(tap);
        BusDetailFragment2 line = waitForScreen(main, BusDetailFragment2.class);
        assertEquals("10", ((BusLine) line.getArguments().getParcelable("busLine")).getCode());
        // The line's stops come from the server after the screen opens, so the test waits for the
        // hospital stop to show.
        waitUntil("the line's stops from the server", () -> visibleTexts(line.getView()).contains("Devlet Hastanesi"));
    }

    @Test
    public void aPageMessageOpensThatPage() {
        ActivityMain main = startApp(tap(push("title", "Duyuru", "body", "Yeni tarifeler", "type", "url", "url", PAGE)));

        WebViewFragment page = waitForScreen(main, WebViewFragment.class);
        // The url value of the message is what the web view on that screen loads.
        assertEquals(PAGE, shadowOf((WebView) page.getView().findViewById(R.id.webViewMobiett)).getLastLoadedUrl());
    }

    @Test
    public void theMessageTypeDecidesWhatTheTapOpens() {
        // The type is read in any case.
        assertEquals(PAGE, tap(push("title", "t", "body", "b", "type", "URL", "url", PAGE)).getStringExtra("url"));
        // A line message without its line, and a type the app does not know, open the app only.
        for (Intent opensApp : new Intent[]{tap(push("title", "t", "body", "b", "type", "busline")),
                tap(push("title", "t", "body", "b", "type", "survey", "url", PAGE))}) {
            // Both fall back to the plain app-opening intent: only the notification extra is set,
            // with no line or url.
            assertEquals("bildirim", opensApp.getStringExtra("notification"));
            assertNull(opensApp.getStringExtra("busline"));
            assertNull(opensApp.getStringExtra("url"));
        }
        // Without a title, body or type nothing is shown.
        assertNull(push("body", "b", "type", "url", "url", PAGE));
        // Without a type nothing is posted either.
        assertNull(push("title", "t", "body", "b"));
    }

    @Test
    public void aLineMessageWithABrokenLineStillNotifiesOnTheMessagingThread() throws InterruptedException {
        // Firebase hands messages to the service on a worker thread of its own.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A one-slot array lets the handler below record a failure from the lambda, which cannot
        // assign a local.
        Throwable[] failed = new Throwable[1];
        // The node value is cut-off JSON, so reading the line fails inside the service.
        Thread firebase = new Thread(() -> service.onMessageReceived(new RemoteMessage.Builder("1234@sender.example")
                .addData("title", "Hat 10").addData("body", "b").addData("type", "busline").addData("node", "{\"id\":").build()));
        // The handler is set before start, so an exception thrown out of onMessageReceived is
        // caught; join waits for the thread to end before the asserts.
        firebase.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        firebase.start();
        firebase.join();

        assertNull(failed[0]);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The notification is still posted, with no line extra, so its tap opens the app only.
        assertNull(tap(notification).getStringExtra("busline"));
        // The error toast is posted to the main looper from the worker thread and shows only once
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.dialog_unknow_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewTokenReachesTheNextDeviceRegistration() {
        // The token arrives before the app starts, so the device registration made on start
        // carries it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fresh-token-from-firebase");

        startApp();

        assertEquals("fresh-token-from-firebase", AppState.currentDevice.getToken());
    }

    @Test
    public void aGcmMessagePlaysTheSoundChosenInSettingsAndItsTapOpensTheApp() {
        String chosen = "content://media/internal/audio/media/17";
        // The chosen sound path is saved before the message arrives, for the service to read when
        // it builds the channel.
        AppPreferences.setGcmSoundPath(app, chosen);
        // The receive action with the package as category reaches the app's receiver; the message
        // text is URL-encoded, with plus signs for spaces.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Sefer+iptal%3A+14");

        app.sendBroadcast(gcm);
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver hands the message to GcmNotificationService as job work; the system runs it.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(GcmNotificationService.JOB_ID);
        assertEquals(GcmNotificationService.class.getName(), job.getService().getClassName());
        // The scheduler here only holds the job, so the test runs the same work by hand with the
        // broadcast's intent.
        Robolectric.buildService(GcmNotificationService.class).create().get().onHandleWork(gcm);

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        // The service URL-decodes the text: Sefer+iptal%3A+14 becomes Sefer iptal: 14.
        assertEquals("Sefer iptal: 14", shadowOf(notification).getContentText().toString());
        // From API 26 the notification's channel carries the sound.
        assertEquals(Uri.parse(chosen), notifications().getNotificationChannel(notification.getChannelId()).getSound());
        // The tap starts the app on its home screen, since the GCM notification carries no line or
        // page.
        waitForScreen(startApp(tap(notification)), MainFragment.class);
    }

    @Test
    public void theOlderGcmServiceNotifiesWithTheDefaultSoundWhenNoneIsChosen() {
        Intent gcm = new Intent().putExtra("message", "Hat+10+gecikmeli");
        // No sound path is saved in this test, so the service falls back to the system's default
        // notification sound.
        Robolectric.buildService(GcmIntentService.class, gcm).create().get().onHandleIntent(gcm);

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Hat 10 gecikmeli", shadowOf(notification).getContentText().toString());
        // This service sets the sound on the notification itself, not on a channel.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
        assertEquals(SplashActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void aGcmMessageWithAStrayPercentSignOrNoTextStopsNeitherService() {
        // A lone percent sign not followed by two hex digits cannot be URL-decoded.
        Intent stray = new Intent().putExtra("message", "Aktarmada+%+indirim");
        for (Intent gcm : new Intent[]{stray, new Intent()}) {
            Robolectric.buildService(GcmNotificationService.class).create().get().onHandleWork(gcm);
        }
        // Neither the undecodable text nor a missing message makes the job service post anything,
        // and neither ends the test with an exception.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // The older service still notifies, without the text, and the tap opens the app.
        for (Intent gcm : new Intent[]{stray, new Intent()}) {
            Robolectric.buildService(GcmIntentService.class, gcm).create().get().onHandleIntent(gcm);
        }
        // One notification for each of the two intents, posted even though the text could not be
        // read.
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(SplashActivity.class.getName(), tap(shadowOf(notifications()).getAllNotifications().get(0)).getComponent().getClassName());
    }
}
