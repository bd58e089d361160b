/*
 * Drives the journey evaluation form, the bus-door QR reader activity and the stop QR reader
 * through the app's own screens, with a test server taking what the app sends. Each test starts
 * the main activity. It taps views and reads back form fields, dialogs, toasts and the evaluations
 * the server recorded. Android's outside parts are acted out by hand. Started activities are
 * answered through the main activity's onActivityResult. Permission prompts are answered through
 * onRequestPermissionsResult. Camera decoding is replaced by calling the reader view's listener.
 * Gallery picks resolve through the Gallery provider, which serves files from a temporary folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonObject;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.Node;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.EvaluationQrReaderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Journey evaluation and the two QR readers, from the app's start against the backend
 * replacement. The camera's decoding is the device's: the tests hand the decoded text to the
 * screen's own QR-read callback. The gallery is another app: the tests answer its pick with a
 * content Uri served by {@link Gallery}.
 */
public class EvaluationJobTest extends AppTestBase {

    /**
     * Prefix of a stop's QR text; tests append a stop code, so STOP_QR + "100501" opens stop
     * 100501, while a link without this prefix is turned away by the stop reader.
     */
    private static final String STOP_QR = "https://stops.transit.example/durak/";

    /**
     * Holds the photo and video files handed to the gallery provider; JUnit deletes the folder
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRatedJourneyWithAScannedDoorNumberPhotoAndVideoReachesTheServer() throws Exception {
        logIn();
        // Granted before the form opens, so the bus reader started below reads at once instead of
        // asking for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityMain main = startApp();
        View form = openEvaluation(main);
        List<String> texts = visibleTexts(form);
        assertTrue(texts.contains("Aracın temizliğinden memnun kaldınız mı?"));
        assertTrue(texts.contains("Araç içindeki yoğunluğu nasıl değerlendirirsiniz?"));

        RecyclerView questions = form.findViewById(R.id.list_evaluation);
        // Child i gets rating i + 2, so the four rows openEvaluation waits for rate 2, 3, 4 and 5;
        // these are the "2.0" to "5.0" values asserted in userJSRatings.
        for (int i = 0; i < questions.getChildCount(); i++)
            ((RatingBar) questions.getChildAt(i).findViewById(R.id.rb_evaluation)).setRating(i + 2);
        type(form, R.id.edt_line, "10");
        type(form, R.id.edt_stop, "100501");
        type(form, R.id.edt_comment, "Araç temizdi, sürücü nazikti.");

        // The form starts the reader for a result; the reader is built from that intent, fed a
        // code, and its result code and intent are passed back to the main activity under the
        // original request code.
        IntentForResult scan = tapAndGetStarted(main, R.id.rel_img_qr_code);
        EvaluationQrReaderActivity reader = Robolectric.buildActivity(EvaluationQrReaderActivity.class, scan.intent).setup().get();
        read(reader.findViewById(R.id.qrdecoderviewmain), "A-1001");
        assertTrue(reader.isFinishing());
        answer(main, scan, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("A-1001", text(form, R.id.edt_door_no));

        // Calendar.MAY is 4 because months count from zero, so the form shows it as 05 in
        // "03.05.2024 08:15:00".
        pickDateTime(main, R.id.ll_time, 2024, Calendar.MAY, 3, 8, 15, DialogInterface.BUTTON_POSITIVE);
        assertEquals("03.05.2024 08:15:00", text(form, R.id.txt_time));

        // The picked photo is answered with a content Uri whose path and bytes the Gallery
        // provider serves from photoFile's PNG.
        Uri photo = Gallery.serve("content://media/external/images/media/7", photoFile());
        answer(main, tapAndGetStarted(main, R.id.btn_photo_choose_gallery), Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(app.getString(R.string.photo_title_update), text(form, R.id.btn_photo_choose_gallery));

        Uri video = Gallery.serve("content://media/external/video/media/9", file("clip.mp4", 4096));
        // The video button first asks for storage; only after answerPermission grants it does the
        // gallery pick start.
        form.findViewById(R.id.btn_video_choose_gallery).performClick();
        answerPermission(main, true);
        IntentForResult pickVideo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pickVideo.intent.getData());
        answer(main, pickVideo, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(app.getString(R.string.video_title_update), text(form, R.id.btn_video_choose_gallery));

        // Index of the first evaluation this test posts, so the check below ignores anything the
        // server held before.
        int before = server.evaluations().size();
        form.findViewById(R.id.btn_send_evaluation).performClick();
        MaterialDialog done = waitForMaterialDialog();
        assertEquals(app.getString(R.string.success_evaluation), done.getContentView().getText().toString());

        JsonObject sent = server.evaluations().get(before);
        assertEquals(USER_GUID, sent.get("guid").getAsString());
        assertEquals("A-1001", sent.get("doorNo").getAsString());
        assertEquals("10", sent.get("lineCode").getAsString());
        assertEquals("100501", sent.get("stopCode").getAsString());
        assertEquals("03.05.2024 08:15:00", sent.get("time").getAsString());
        assertEquals("Araç temizdi, sürücü nazikti.", sent.get("description").getAsString());
        assertEquals("[{\"journeySurveyId\":\"1\",\"userRatingValue\":\"2.0\"},{\"journeySurveyId\":\"2\",\"userRatingValue\":\"3.0\"},"
                + "{\"journeySurveyId\":\"3\",\"userRatingValue\":\"4.0\"},{\"journeySurveyId\":\"4\",\"userRatingValue\":\"5.0\"}]",
                sent.get("userJSRatings").toString());
        // photoFile writes a PNG, so this Base64 prefix shows the picked image is sent as JPEG
        // data, not as the file's own bytes.
        assertTrue("a Base64 JPEG", sent.get("image").getAsString().startsWith("/9j/"));
        // The video goes up after the post, addressed by its answer, with the user's comment.
        JsonObject uploaded = sent.getAsJsonObject("video");
        // fileName and size come from the file served for the video Uri: file("clip.mp4", 4096)
        // makes it exactly 4096 bytes.
        assertEquals("clip.mp4", uploaded.get("fileName").getAsString());
        assertEquals(4096, uploaded.get("size").getAsInt());
        assertEquals("Araç temizdi, sürücü nazikti.", uploaded.get("comment").getAsString());

        // Confirming the success dialog takes the user back to the home screen.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        waitForScreen(main, MainFragment.class);
    }

    @Test
    public void theFormRefusesABadDoorNumberAFutureTimeADeniedGalleryAndAnOversizedVideo() throws Exception {
        logIn();
        ActivityMain main = startApp();
        View form = openEvaluation(main);
        int before = server.evaluations().size();

        // A door number the form does not accept blocks the send: a dialog explains it, and the
        // server's count stays where it was.
        type(form, R.id.edt_door_no, "1234");
        form.findViewById(R.id.btn_send_evaluation).performClick();
        assertEquals(app.getString(R.string.err_msg_input_door_no), latestDialogContent());
        assertEquals(before, server.evaluations().size());
        // Closed before the next step, because latestDialogContent reads whichever dialog was
        // shown last.
        pressOk();

        // The time shown before the picker opens; a refused future time must leave it as it was.
        String now = text(form, R.id.txt_time);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        pickDateTime(main, R.id.ll_time, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH), 9, 0,
                DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.dialog_err_datetime), latestDialogContent());
        assertEquals(now, text(form, R.id.txt_time));
        pressOk();
        // After the error is confirmed, the picker opens again; it is dismissed so it does not
        // stay on top for the steps that follow.
        assertTrue("the picker opens again", picker(main).getDialog().isShowing());
        picker(main).getDialog().dismiss();

        form.findViewById(R.id.btn_video_choose_gallery).performClick();
        // A denied storage permission shows an error and starts no gallery pick; whatever was
        // started next is not an ACTION_PICK.
        answerPermission(main, false);
        assertEquals(app.getString(R.string.err_permission_gallery), latestDialogContent());
        IntentForResult last = shadowOf(main).getNextStartedActivityForResult();
        assertFalse("no gallery opened", Intent.ACTION_PICK.equals(last.intent.getAction()));
        pressOk();

        // The video is sized past the limit the form enforces; the error text is formatted with
        // 30, and the button keeps its "add" label because the video was not taken.
        Uri video = Gallery.serve("content://media/external/video/media/11", file("long.mp4", 30000001));
        form.findViewById(R.id.btn_video_choose_gallery).performClick();
        answerPermission(main, true);
        answer(main, shadowOf(main).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(app.getString(R.string.video_err_content_length, 30), latestDialogContent());
        assertEquals(app.getString(R.string.video_title_add), text(form, R.id.btn_video_choose_gallery));
        pressOk();

        // No door number is needed while the survey does not ask for one; the refused video stays behind.
        type(form, R.id.edt_door_no, "");
        // The active network is saved so it can be restored after the app is shown it has none.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        form.findViewById(R.id.btn_send_evaluation).performClick();
        // Without a network, the send stops at a toast and the server receives nothing.
        assertEquals(app.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.evaluations().size());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        form.findViewById(R.id.btn_send_evaluation).performClick();
        assertEquals(app.getString(R.string.success_evaluation), waitForMaterialDialog().getContentView().getText().toString());
        JsonObject sent = server.evaluations().get(before);
        // The emptied door number and the refused video are both left out of the posted
        // evaluation.
        assertFalse(sent.has("doorNo"));
        assertFalse(sent.has("video"));
    }

    @Test
    public void aLiveBusOffersToEvaluateItsJourneyWithItsLineAndDoorNumber() throws Exception {
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityMain main = startApp();
        clickOn(main, R.id.ll_qr_code_reader);
        read(waitForScreen(main, QrReaderFragment.class).getView().findViewById(R.id.qrdecoderviewmain), STOP_QR + "100501");
        RecyclerView arrivals = waitForScreen(main, StopDetailFragment.class).getView().findViewById(R.id.list_bus_line);
        // Arrivals load asynchronously; rows must be laid out before their texts can be searched.
        waitUntil("the arrivals", () -> arrivals.getChildCount() > 0);
        for (int i = 0; i < arrivals.getChildCount(); i++)
            if (visibleTexts(arrivals.getChildAt(i)).toString().contains("A-1001"))
                arrivals.getChildAt(i).findViewById(R.id.img_bus).performClick();
        // Runs the fragment change the bus tap posted, so the live bus screen is current before
        // its toolbar is read.
        shadowOf(Looper.getMainLooper()).idle();

        waitForScreen(main, LiveBusInfoFragment.class).getActiveToolbar().getMenu().performIdentifierAction(R.id.action_survey, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View form = waitForScreen(main, EvaluationFragment.class).getView();
        assertEquals("10 Otogar - Üniversite Kampüsü", text(form, R.id.edt_line));
        assertEquals("A-1001", text(form, R.id.edt_door_no));
    }

    @Test
    public void withoutLoginTheEvaluationTileAsksToLogInFirst() {
        ActivityMain main = startApp();
        clickOn(main, R.id.ll_evaluation);
        waitForScreen(main, EvaluationFragment.class);

        loginDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(main, PhoneForLoginFragment.class);
    }

    @Test
    public void theBusQrAsksForTheCameraAndHandsBackOnlyADoorNumber() throws Exception {
        logIn();
        ActivityMain main = startApp();
        View form = openEvaluation(main);

        // Camera refused: the reader closes and the form keeps its door number.
        IntentForResult scan = tapAndGetStarted(main, R.id.rel_img_qr_code);
        EvaluationQrReaderActivity reader = Robolectric.buildActivity(EvaluationQrReaderActivity.class, scan.intent).setup().get();
        PermissionsRequest asked = shadowOf(reader).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        reader.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(reader.isFinishing());
        answer(main, scan, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // The refused reader's result leaves the form's door number empty.
        assertEquals("", text(form, R.id.edt_door_no));

        // Camera allowed: the reader opens again in a new instance that answers the form.
        scan = tapAndGetStarted(main, R.id.rel_img_qr_code);
        reader = Robolectric.buildActivity(EvaluationQrReaderActivity.class, scan.intent).setup().get();
        asked = shadowOf(reader).getLastRequestedPermission();
        // The permission is granted before the callback runs, so any permission check the reader
        // makes then sees the camera allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        reader.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(reader.isFinishing());
        Intent again = shadowOf(reader).getNextStartedActivity();
        assertTrue("the caller's result is handed on", (again.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The forwarded intent is used to build the instance that actually shows the camera.
        ActivityController<EvaluationQrReaderActivity> restarted = Robolectric.buildActivity(EvaluationQrReaderActivity.class, again).setup();
        EvaluationQrReaderActivity camera = restarted.get();
        QRCodeReaderView view = camera.findViewById(R.id.qrdecoderviewmain);

        // Another app in front stops the camera's preview; back on the reader it runs again.
        Camera device = showPreview(view);
        restarted.pause();
        assertFalse(shadowOf(device).isPreviewing());
        restarted.resume();
        assertTrue(shadowOf(device).isPreviewing());

        // A stop's code is no door number; further frames wait for the warning to be confirmed.
        read(view, STOP_QR + "100501");
        assertEquals(app.getString(R.string.err_msg_door_no), latestDialogContent());
        read(view, "A-1001");
        assertFalse(camera.isFinishing());
        pressOk();
        read(view, "M-5001");
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result is answered under the first scan's request code, because the restarted reader
        // forwarded it.
        answer(main, scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("M-5001", text(form, R.id.edt_door_no));
    }

    @Test
    public void aStopQrOpensThatStopOnceTheCameraIsAllowed() throws Exception {
        ActivityMain main = startApp();
        clickOn(main, R.id.ll_qr_code_reader);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        QrReaderFragment qr = waitForScreen(main, QrReaderFragment.class);

        read(qr.getView().findViewById(R.id.qrdecoderviewmain), STOP_QR + "100501");
        StopDetailFragment stop = waitForScreen(main, StopDetailFragment.class);
        assertEquals("100501", ((Node) stop.getArguments().getParcelable("Node")).getCode());
    }

    @Test
    public void theStopReaderTurnsAwayOtherCodesUnknownStopsAndARefusedCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityMain main = startApp();

        clickOn(main, R.id.ll_qr_code_reader);
        read(waitForScreen(main, QrReaderFragment.class).getView().findViewById(R.id.qrdecoderviewmain), "https://www.example.org/menu");
        assertEquals(app.getString(R.string.only_read_the_iETT_stop_barcode), ShadowToast.getTextOfLatestToast());
        waitForScreen(main, MainFragment.class);

        clickOn(main, R.id.ll_qr_code_reader);
        read(waitForScreen(main, QrReaderFragment.class).getView().findViewById(R.id.qrdecoderviewmain), STOP_QR + "999999");
        waitUntil("the no-stop message", () -> app.getString(R.string.no_stop_found).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(currentFragment(main) instanceof QrReaderFragment);

        main.onBackPressed();
        waitForScreen(main, MainFragment.class);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        clickOn(main, R.id.ll_qr_code_reader);
        assertTrue(currentFragment(main) instanceof QrReaderFragment);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitForScreen(main, MainFragment.class);
    }

    @Test
    public void withoutNetworkOrServerTheFormAndTheStopReaderStopWaitingAndSaySo() throws Exception {
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityMain main = startApp();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickOn(main, R.id.ll_evaluation);
        View form = waitForScreen(main, EvaluationFragment.class).getView();
        assertEquals(app.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.root_progress).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.onBackPressed();
        waitForScreen(main, MainFragment.class);

        server.stop();
        clickOn(main, R.id.ll_evaluation);
        View again = waitForScreen(main, EvaluationFragment.class).getView();
        waitUntil("the survey's failure", () -> app.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, again.findViewById(R.id.root_progress).getVisibility());
        main.onBackPressed();
        waitForScreen(main, MainFragment.class);

        // The latest toast may already be the general error from above, so a new toast is detected
        // by the count rising.
        int shown = ShadowToast.shownToastCount();
        clickOn(main, R.id.ll_qr_code_reader);
        read(waitForScreen(main, QrReaderFragment.class).getView().findViewById(R.id.qrdecoderviewmain), STOP_QR + "100501");
        waitUntil("the search's failure", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    // ----- helpers -----

    /** Home's evaluation tile, once the survey has come from the server and the form is enabled. */
    private static View openEvaluation(ActivityMain main) {
        clickOn(main, R.id.ll_evaluation);
        View form = waitForScreen(main, EvaluationFragment.class).getView();
        RecyclerView questions = form.findViewById(R.id.list_evaluation);
        waitUntil("the survey questions", () -> questions.getChildCount() == 4 && form.findViewById(R.id.btn_send_evaluation).isEnabled());
        return form;
    }

    /** Hands the decoded text to the screen's own QR-read callback, as the camera's decoder does. */
    private static void read(QRCodeReaderView view, String text) throws Exception {
        // The reader view's private listener field is read by reflection and called with an empty
        // point array, as if a frame had decoded; idling the main looper then runs whatever the
        // listener posted.
        Field listener = QRCodeReaderView.class.getDeclaredField("mOnQRCodeReadListener");
        listener.setAccessible(true);
        ((QRCodeReaderView.OnQRCodeReadListener) listener.get(view)).onQRCodeRead(text, new PointF[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reader's surface shown, as the window does on a device: returns the camera it opened, previewing. */
    private static Camera showPreview(QRCodeReaderView view) throws Exception {
        // Camera 0 must be registered for the shadowed Camera.open to return a camera.
        // surfaceCreated then opens it and starts the preview. The private fields mCameraManager
        // and openCamera lead to the Camera object, so its shadow can be checked.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        view.surfaceCreated(view.getHolder());
        Field manager = QRCodeReaderView.class.getDeclaredField("mCameraManager");
        manager.setAccessible(true);
        Object cameras = manager.get(view);
        Field open = cameras.getClass().getDeclaredField("openCamera");
        open.setAccessible(true);
        Object opened = open.get(cameras);
        Camera camera = (Camera) opened.getClass().getMethod("getCamera").invoke(opened);
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    private static IntentForResult tapAndGetStarted(ActivityMain main, int id) {
        clickOn(main, id);
        // Takes the next activity the main screen started for a result; the assertion fails the
        // test if the tap started none.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /** Returns the result of an activity the app started for one, as Android hands it back. */
    private static void answer(ActivityMain main, IntentForResult started, int resultCode, Intent data) {
        main.onActivityResult(started.requestCode, resultCode, data);
        // Idled so UI updates posted by the result handler have run before the caller checks
        // fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerPermission(ActivityMain main, boolean granted) {
        // Every gallery button in these tests asks for READ_EXTERNAL_STORAGE first; any other
        // permission fails here.
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(main).getNextStartedActivityForResult(); // the system's permission dialog
        int answer = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // A grant is recorded on the application before the callback, so checks made inside the
        // callback see it.
        if (granted)
            shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // Both results carry the same answer, so a request for one or two permissions is granted
        // or denied as a whole.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment picker(ActivityMain main) {
        // The date and time picker is found by the tag the form shows it under; it is null when no
        // picker is open.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_DATETIME_FRAGMENT");
    }

    private static MaterialDialog waitForMaterialDialog() {
        // The latest dialog must be both a MaterialDialog and showing, so an older or dismissed
        // dialog is not taken as the answer.
        waitUntil("the answer's dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String latestDialogContent() {
        return waitForMaterialDialog().getContentView().getText().toString();
    }

    private static void pressOk() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private File photoFile() throws Exception {
        // An 8 by 6 bitmap, compressed to PNG; the quality argument does not affect a lossless
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = folder.newFile("bus.png");
        Files.write(file.toPath(), png.toByteArray());
        return file;
    }

    /** A file of the given size; a large one stays sparse on disk. */
    private File file(String name, long size) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength extends the empty file to exactly size bytes of zeros, so size 4096 is
            // what the upload must report.
            out.setLength(size);
        }
        return file;
    }

    /** The device's media store as the gallery apps hand it on: each content Uri with its file and path. */
    public static class Gallery extends ContentProvider {
        static final Map<String, File> files = new HashMap<>();

        static Uri serve(String uri, File file) {
            files.put(uri, file);
            Robolectric.setupContentProvider(Gallery.class, "media");
            return Uri.parse(uri);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns a single row with the DATA column set to the file's path, for code that
            // resolves a picked Uri to a path; only Uris given to serve are known.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{files.get(uri.toString()).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the served file read-only, for code that reads the picked content through the
            // resolver.
            return ParcelFileDescriptor.open(files.get(uri.toString()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining methods are required by ContentProvider and do nothing; the tests only
         * query and open files.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
