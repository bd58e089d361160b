/*
 * Drives the app's account flows through the main activity against the server object: phone entry
 * with its live formatting, SMS-code login, the profile's card and info-preference switches, phone
 * change, profile editing, logout, and what happens when the server stops. Each test starts the
 * app and acts through the helpers at the bottom, which type character by character and tap views.
 * Each test then checks both the visible texts and what the server or AppPreferences now hold. SMS
 * codes are read from the server after each request, so every login types the newest code issued
 * for that number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.ActivityMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Account: login by phone and SMS code, profile, phone change, logout, from bottom tab 5. */
public class AccountJobTest extends AppTestBase {

    /**
     * A full first login: a number, a code, a resent code and approval, ending on the profile with
     * the login also stored in AppPreferences.
     */
    @Test
    public void theSmsCodeTheServerSentLogsInAndOpensTheProfile() {
        ActivityMain main = startApp();
        clickOn(main, R.id.btm_area_5);
        waitForScreen(main, PhoneForLoginFragment.class);
        type(main, R.id.edt_phone, "5321234567");
        EditText field = main.findViewById(R.id.edt_phone);
        // Ten digits come out grouped 3-3-4 with two spaces inserted, so the cursor ends after 12
        // characters, at the end of the text.
        assertEquals("532 123 4567", field.getText().toString());
        assertEquals(12, field.getSelectionEnd());
        // The first code is kept only to prove that the resend below produces a different one.
        String first = sendAndWaitForSms(main, R.id.btn_send_code, USER_PHONE);
        waitForScreen(main, SmsCodeForLoginFragment.class);
        assertTrue(visibleTexts(main.findViewById(R.id.new_fragment_frame)).contains(app.getString(R.string.info_sms_code, USER_PHONE)));
        // "Send again" asks for a new code; the newest one is the one that counts.
        String code = sendAndWaitForSms(main, R.id.txt_send_again, USER_PHONE);
        // Without this check, a resend that reused the old code would go unnoticed.
        assertFalse(code.equals(first));

        type(main, R.id.edt_sms_code, code);
        clickOn(main, R.id.btn_approve);

        ProfileFragment profile = waitForScreen(main, ProfileFragment.class);
        // The profile loads asynchronously, so the test waits for one known text and then reads
        // all texts once.
        waitUntil("the profile", () -> visibleTexts(profile.getView()).contains("Ayşe"));
        List<String> texts = visibleTexts(profile.getView());
        assertTrue(texts.contains("Yılmaz"));
        assertTrue(texts.contains(USER_PHONE));
        assertTrue(texts.contains("Merkez"));
        // The login is checked in storage as well as on screen.
        assertEquals(USER_GUID, AppPreferences.getLoggedInUserGuid(app));
        assertEquals(USER_PHONE, AppPreferences.getUserPhone(app));
        assertTrue(AppPreferences.isUserLoggedIn(app));
    }

    @Test
    public void aWrongNumberOrCodeIsRefusedWithItsMessage() {
        ActivityMain main = startApp();
        clickOn(main, R.id.btm_area_5);
        waitForScreen(main, PhoneForLoginFragment.class);
        // A mobile number starts with 5 and has ten characters.
        for (String wrong : new String[]{"4321234567", "532123456", "53212345678"}) {
            // Each wrong input is typed fresh and refused locally with the phone error; dismissing
            // the dialog makes the next round's dialogMessage read a dialog of its own.
            type(main, R.id.edt_phone, wrong);
            clickOn(main, R.id.btn_send_code);
            assertEquals(app.getString(R.string.err_msg_phone), dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
            // A refusal keeps the user on phone entry.
            assertTrue(currentFragment(main) instanceof PhoneForLoginFragment);
        }
        // The app counts characters only; the server refuses what is not digits, and the app goes back.
        type(main, R.id.edt_phone, "532*123*45");
        // Ten characters starting with 5 pass the app's check, so this request reaches the server,
        // and its refusal arrives asynchronously as error 106.
        clickOn(main, R.id.btn_send_code);
        waitUntil("the server's refusal", () -> app.getString(R.string.response_err_106).equals(dialogMessage()));
        waitForScreen(main, PhoneForLoginFragment.class);

        // This number is used by no other test in this file, so its codes cannot mix with theirs.
        String code = askForCode(main, "5550000002");
        // Approving with the code field still empty is refused locally with the SMS-code error.
        clickOn(main, R.id.btn_approve);
        assertEquals(app.getString(R.string.err_msg_sms_code), dialogMessage());
        // Picks whichever of two fixed codes differs from the one sent, so the typed code is
        // always wrong.
        type(main, R.id.edt_sms_code, code.equals("11111") ? "22222" : "11111");
        clickOn(main, R.id.btn_approve);
        // The server's wrong-code error keeps the user on the code screen and not logged in.
        waitUntil("the wrong code's message", () -> app.getString(R.string.response_err_100).equals(dialogMessage()));
        assertTrue(currentFragment(main) instanceof SmsCodeForLoginFragment);
        assertFalse(AppPreferences.isUserLoggedIn(app));
    }

    /**
     * Covers the disability switch, the card number's refusal, trimming and removal, and the three
     * info-preference switches, checking each change at the server.
     */
    @Test
    public void theProfileTakesAndDropsTheDisabilityCardAndTheInfoPreferences() {
        ActivityMain main = startApp();
        // Returns once the profile shows this number, so the profile's views are loaded.
        ProfileFragment profile = logInThroughTheApp(main, "5550000003");
        String guid = AppPreferences.getLoggedInUserGuid(app);
        View root = profile.getView();

        clickOn(main, R.id.switch_disability);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_add_istanbulkart_number).getVisibility());
        // A non-numeric card number is refused by the server, shown as its error 103.
        type(main, R.id.edt_istanbulkart_number, "abc");
        clickOn(main, R.id.btn_save_istanbulkart);
        waitUntil("the card's refusal", () -> app.getString(R.string.response_err_103).equals(dialogMessage()));
        // Surrounding spaces are stripped: the screen and the server both end up with the ten
        // digits alone.
        type(main, R.id.edt_istanbulkart_number, " 1234567890 ");
        clickOn(main, R.id.btn_save_istanbulkart);
        waitUntil("the card shown", () -> root.findViewById(R.id.ll_istanbulkart_number).getVisibility() == View.VISIBLE);
        assertEquals("1234567890", ((TextView) root.findViewById(R.id.txt_istanbulkart_number)).getText().toString());
        assertEquals("1234567890", serverProfile(guid).get("istanbulCardNo").getAsString());
        assertTrue(AppPreferences.isHandicapped(app));

        // Turning the switch off asks first, then removes the card.
        clickOn(main, R.id.switch_disability);
        // The switch does not remove the card by itself; the confirmation's positive button does,
        // and then both the server and the local flag lose it.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_istanbulkart_no), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the card removed", () -> !serverProfile(guid).has("istanbulCardNo"));
        waitUntil("the switch off", () -> !AppPreferences.isHandicapped(app));
        assertFalse(((Switch) root.findViewById(R.id.switch_disability)).isChecked());

        // The info preferences: one switch each, as the server holds them; a flip reaches it.
        RecyclerView list = root.findViewById(R.id.list_info_preference);
        // The server supplies three preference rows; the first starts on and the third off.
        waitUntil("the info preferences", () -> list.getChildCount() == 3);
        Switch news = (Switch) list.getChildAt(2).findViewById(R.id.switch_info_preference);
        assertEquals("Kampanya ve haberler", news.getText().toString());
        assertFalse(news.isChecked());
        assertTrue(((Switch) list.getChildAt(0).findViewById(R.id.switch_info_preference)).isChecked());
        // Each tap is followed by a wait on the server value, 1 after turning on and 0 after
        // turning off, so a flip that only moved the switch would fail.
        news.performClick();
        waitUntil("the preference saved", () -> serverPreference(guid, 2) == 1);
        news.performClick();
        waitUntil("the preference saved again", () -> serverPreference(guid, 2) == 0);
    }

    /**
     * After the confirmation, the app returns to phone entry, the stored guid and phone are
     * emptied, and the server no longer finds a profile for the old guid.
     */
    @Test
    public void logoutGoesBackToThePhoneScreen() {
        ActivityMain main = startApp();
        logInThroughTheApp(main, "5550000004");
        String guid = AppPreferences.getLoggedInUserGuid(app);

        clickOn(main, R.id.btn_logout);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_logout), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        waitForScreen(main, PhoneForLoginFragment.class);
        assertFalse(AppPreferences.isUserLoggedIn(app));
        assertEquals("", AppPreferences.getLoggedInUserGuid(app));
        assertEquals("", AppPreferences.getUserPhone(app));
        // The found endpoint answers with success false for this guid.
        assertFalse(serverGet("/user.profile/profile/found/" + guid).getAsJsonObject().get("success").getAsBoolean());
    }

    @Test
    public void aLoggedInUserChangesThePhoneWithTheCodeSentToTheNewOne() {
        ActivityMain main = startApp();
        logInThroughTheApp(main, "5550000005");
        String guid = AppPreferences.getLoggedInUserGuid(app);

        // The phone edit button reuses the phone-entry screen, which shows the update-phone text.
        clickOn(main, R.id.btn_edt_phone);
        waitForScreen(main, PhoneForLoginFragment.class);
        assertTrue(visibleTexts(main.findViewById(R.id.new_fragment_frame)).contains(app.getString(R.string.update_phone)));
        // Another user's number is refused, and the app goes back to the number.
        type(main, R.id.edt_phone, USER_PHONE);
        clickOn(main, R.id.btn_send_code);
        waitUntil("the server's refusal", () -> app.getString(R.string.response_err_105).equals(dialogMessage()));
        waitForScreen(main, PhoneForLoginFragment.class);

        String phone = "5550000006";
        // The code goes to the new number, not the old one.
        enterTheCodeSentTo(main, phone);

        ProfileFragment profile = waitForScreen(main, ProfileFragment.class);
        waitUntil("the new number shown", () -> visibleTexts(profile.getView()).contains(phone));
        assertEquals(phone, AppPreferences.getUserPhone(app));
        // Changing the phone keeps the same guid; only the phone changes, both locally and at the
        // server.
        assertEquals(guid, AppPreferences.getLoggedInUserGuid(app));
        assertEquals(phone, serverProfile(guid).get("phoneNumber").getAsString());
    }

    @Test
    public void theProfileFormChecksAndSavesTheDetails() {
        ActivityMain main = startApp();
        logInThroughTheApp(main, "5550000007");
        String guid = AppPreferences.getLoggedInUserGuid(app);

        clickOn(main, R.id.txt_edt_profile);
        ProfileFormFragment form = waitForScreen(main, ProfileFormFragment.class);
        assertTrue(visibleTexts(form.getView()).contains(app.getString(R.string.edit_user_info)));
        Spinner districts = form.getView().findViewById(R.id.spinner_district);
        // The district spinner is filled from the server, so the test waits for its five entries
        // before choosing.
        waitUntil("the districts", () -> districts.getCount() == 5);

        // Each save shows the error of the first field still wrong, in this order: empty first
        // name, email, then birth date.
        clickOn(main, R.id.btn_complete);
        assertEquals(app.getString(R.string.dialog_empty_first_name), dialogMessage());
        type(main, R.id.edt_first_name, "Ece");
        type(main, R.id.edt_last_name, "Kaya");
        // An email with nothing after the @ is refused.
        type(main, R.id.edt_email, "ece@");
        clickOn(main, R.id.btn_complete);
        assertEquals(app.getString(R.string.dialog_err_email), dialogMessage());
        type(main, R.id.edt_email, "ece.kaya@example.com");
        // Someone born less than fifteen years ago cannot be chosen.
        pickBirthDate(main, 2020, 0, 1);
        assertEquals(app.getString(R.string.err_msg_date_of_birth), dialogMessage());
        // DatePickerDialog counts months from 0, so month 4 appears as month 5 on the profile.
        pickBirthDate(main, 1990, 4, 12);
        ((Spinner) form.getView().findViewById(R.id.spinner_gender)).setSelection(1);
        // Gender item 1 is later shown as woman, and district item 1 is saved with server id 2.
        districts.setSelection(1);
        // Idling the main looper runs the spinners' queued selection callbacks before the save.
        shadowOf(Looper.getMainLooper()).idle();
        clickOn(main, R.id.btn_complete);

        waitUntil("the success message", () -> app.getString(R.string.success_update_user).equals(dialogMessage()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the success dialog leads back to the profile.
        ProfileFragment profile = waitForScreen(main, ProfileFragment.class);
        // The profile shows first and last names in upper case.
        waitUntil("the new details", () -> visibleTexts(profile.getView()).contains("ECE"));
        List<String> texts = visibleTexts(profile.getView());
        assertTrue(texts.contains("KAYA"));
        assertTrue(texts.contains("ece.kaya@example.com"));
        assertTrue(texts.contains(app.getString(R.string.woman)));
        assertTrue(texts.contains("12.5.1990"));
        assertTrue(texts.contains("Çınarlı"));
        // The district is stored at the server by its id.
        assertEquals("2", serverProfile(guid).getAsJsonObject("district").get("id").getAsString());
    }

    /**
     * The user is logged in beforehand with logIn rather than through the SMS flow, and the server
     * is stopped only after the form has been filled from it.
     */
    @Test
    public void aProfileTheServerCannotAnswerSaysSoAndTakesNoCard() {
        logIn();
        ActivityMain main = startApp();
        clickOn(main, R.id.btm_area_5);
        ProfileFragment profile = waitForScreen(main, ProfileFragment.class);
        waitUntil("the profile", () -> visibleTexts(profile.getView()).contains("Ayşe"));
        clickOn(main, R.id.txt_edt_profile);
        waitForScreen(main, ProfileFormFragment.class);
        waitUntil("the form filled in", () -> "Ayşe".equals(text(main, R.id.edt_first_name)));

        // The server gone: saving, then the profile and the form opened again, each say it failed.
        server.stop();
        // Failures are counted against this toast baseline: the failed save adds one, the reloaded
        // profile a second, and the reopened form's district request a third.
        int shown = ShadowToast.shownToastCount();
        clickOn(main, R.id.btn_complete);
        waitUntil("the save's failure", () -> ShadowToast.shownToastCount() == shown + 1);
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        // Going back reloads the profile, and that request fails too.
        main.onBackPressed();
        View root = waitForScreen(main, ProfileFragment.class).getView();
        waitUntil("the profile's failure", () -> ShadowToast.shownToastCount() == shown + 2);
        // Without its details the profile takes no card (it would send empty details over them).
        clickOn(main, R.id.switch_disability);
        // The switch stays off and the card entry stays hidden.
        assertFalse(((Switch) root.findViewById(R.id.switch_disability)).isChecked());
        assertEquals(View.GONE, root.findViewById(R.id.ll_add_istanbulkart_number).getVisibility());
        clickOn(main, R.id.txt_edt_profile);
        waitForScreen(main, ProfileFormFragment.class);
        // Reopening the form asks the server for districts, which makes the third failure.
        waitUntil("the districts' failure", () -> ShadowToast.shownToastCount() == shown + 3);
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Login started from the favourites tab's dialog returns there, and a later logout passes back
     * through the favourites without a new login prompt.
     */
    @Test
    public void aLoginTheFavouritesAskedForReturnsToThem() {
        ActivityMain main = startApp();
        // "Log in" opens the phone screen, and after the code the app is back where it asked.
        clickOn(main, R.id.btm_area_2);
        waitForScreen(main, FavoriteListFragment.class);
        // The favourites tab asks for login in a dialog, and its positive button opens phone
        // entry.
        loginDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(main, PhoneForLoginFragment.class);
        String phone = "5550000008";
        enterTheCodeSentTo(main, phone);
        // After the code, the app returns to the favourites, not to the profile.
        waitForScreen(main, FavoriteListFragment.class);
        assertTrue(AppPreferences.isUserLoggedIn(app));

        // Logging out uncovers the favourites on the way to the phone screen; they do not ask again.
        clickOn(main, R.id.btm_area_5);
        // Tab 5 now shows the profile of the number just logged in.
        ProfileFragment profile = waitForScreen(main, ProfileFragment.class);
        waitUntil("the profile", () -> visibleTexts(profile.getView()).contains(phone));
        clickOn(main, R.id.btn_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForScreen(main, PhoneForLoginFragment.class);
        // The latest dialog is still a material dialog, so no dialog of another kind was shown
        // after the logout confirmation.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    // ----- helpers -----

    private ProfileFragment logInThroughTheApp(ActivityMain main, String phone) {
        // A full login from tab 5 that waits until the profile shows the number, so callers read
        // loaded data.
        clickOn(main, R.id.btm_area_5);
        waitForScreen(main, PhoneForLoginFragment.class);
        enterTheCodeSentTo(main, phone);
        ProfileFragment profile = waitForScreen(main, ProfileFragment.class);
        waitUntil("the profile", () -> visibleTexts(profile.getView()).contains(phone));
        return profile;
    }

    /** On the phone screen: types the number and asks for a code; returns it once the code screen shows. */
    private String askForCode(ActivityMain main, String phone) {
        type(main, R.id.edt_phone, phone);
        // The code is taken from the server for this number, not from the screen.
        String code = sendAndWaitForSms(main, R.id.btn_send_code, phone);
        waitForScreen(main, SmsCodeForLoginFragment.class);
        return code;
    }

    private void enterTheCodeSentTo(ActivityMain main, String phone) {
        // Asks for a code and types it in one step, leaving the approval to the server.
        type(main, R.id.edt_sms_code, askForCode(main, phone));
        clickOn(main, R.id.btn_approve);
    }

    /** Taps the view that asks for a code and returns the new code the user reads in the SMS. */
    private String sendAndWaitForSms(ActivityMain main, int id, String phone) {
        // The previous code is read before the tap, so the wait ends only on a code issued after
        // it; when there was none, before is null and any code counts.
        String before = server.lastSmsCode(phone);
        clickOn(main, id);
        // lastSmsCode is called again on each poll, so the result reflects the latest request.
        waitUntil("the SMS to " + phone, () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        return server.lastSmsCode(phone);
    }

    /** Types as on the keyboard, one character at a time, into an emptied field. */
    private static void type(ActivityMain main, int id, String text) {
        EditText field = main.findViewById(id);
        // Emptying the field first makes type replace the text instead of appending to it.
        field.setText("");
        for (char c : text.toCharArray()) {
            // Inserting at the cursor one character at a time runs the field's text watchers as
            // keystrokes would, so the phone spacing is applied and the cursor follows.
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }

    private static void pickBirthDate(ActivityMain main, int year, int month, int day) {
        // Opens the picker, sets the date and confirms, then idles the main looper so the screen
        // has handled the choice before the next assertion.
        clickOn(main, R.id.txt_btn_date_of_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last (the app's warnings are material dialogs). */
    private static String dialogMessage() {
        // Returns null when the latest dialog is not a material dialog or is no longer showing, so
        // callers write expected.equals(dialogMessage()) to stay null-safe while waiting.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof MaterialDialog) || !dialog.isShowing()) {
            return null;
        }
        return ((MaterialDialog) dialog).getContentView().getText().toString();
    }

    private JsonObject serverProfile(String guid) {
        // Reads the profile straight from the server to check what the app sent.
        return serverGet("/user.profile/profile/" + guid).getAsJsonObject();
    }

    private int serverPreference(String guid, int index) {
        // The index picks the preference row as the server lists it; value is 1 when on and 0 when
        // off.
        return serverGet("/info.preference/" + guid).getAsJsonArray().get(index).getAsJsonObject().get("value").getAsInt();
    }
}
