/*
 * Drives the app from launch to check the drawer's announcements, news page and about page, and
 * the settings screen. City choice is checked end to end: the choice is stored in AppPreferences,
 * shown in settings, and changes which announcements come back; a language change is checked
 * through the recreated activity that the screens list receives. The sound picker is exercised by
 * answering its result intent by hand, and failure paths stop the server to see that spinners are
 * hidden and an error toast is shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.ActivityMain;
import com.ralvanex.mobiett.ui.activities.WidgetSettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's announcements, news page and about page, and the settings (city, language,
 * notification sound, widget row), used from the app's start against the backend replacement.
 */
public class SettingsJobTest extends AppTestBase {

    /**
     * Expected news page for the Turkish language.
     */
    private static final String NEWS_TR = "https://www.transit.example/tr/main/news";
    /**
     * Expected news page for English, which also uses a different path.
     */
    private static final String NEWS_EN = "https://www.transit.example/en/main/announcement";

    @Test
    public void theDrawerShowsTheCityAnnouncementsEachOpeningItsLinkTheNewsPageAndTheAboutPage() {
        ActivityMain main = startApp();

        ListView list = announcements(main);
        List<String> texts = visibleTexts(list);
        // The first row's title, date and body in order, for the default city.
        assertEquals(List.of("Yeni metrobüs durağı hizmette", "2025-03-01", "Çınarlı Metrobüs durağı yolcularımızın hizmetine açılmıştır."), texts.subList(0, 3));
        assertTrue(texts.contains("Kayıp eşya bürosu taşındı"));
        // Only the selected city's announcements are listed.
        assertFalse("city 2's announcement", texts.contains("Sarıyaka hatları yakında"));
        // Uses the laid-out child at position 1, so the list must have laid out at least two rows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // A tap on an announcement hands its link to a viewer outside the app.
        assertEquals("http://news.transit.example/bayram-tarifesi", link.getDataString());

        // Turkish is the language before any choice, so the Turkish news page loads.
        assertEquals(NEWS_TR, newsPage(main));

        drawer(main, R.id.nav_iett_about);
        AboutFragment about = waitForScreen(main, AboutFragment.class);
        assertEquals(app.getString(R.string.about), visibleTexts(about.getView()).get(0));
    }

    @Test
    public void withoutTheServerTheAnnouncementsAndTheCityListLetGoOfTheirSpinners() {
        ActivityMain main = startApp();
        // Stopped after launch, so only the screens opened below see the failure.
        server.stop();

        drawer(main, R.id.nav_announcement);
        AnnouncementsFragment announcements = waitForScreen(main, AnnouncementsFragment.class);
        // The spinner is hidden instead of spinning forever.
        waitUntil("the announcements' spinner to go", () -> announcements.getView().findViewById(R.id.root_progress).getVisibility() == View.GONE);

        // The city row of settings opens the city selection screen.
        settings(main).getView().findViewById(R.id.layout_root).performClick();
        SelectCityFragment select = waitForScreen(main, SelectCityFragment.class);
        waitUntil("the cities' spinner to go", () -> select.getView().findViewById(R.id.root_progress).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCityChosenInSettingsIsStoredShownAndUsedByTheCityBoundCalls() {
        ActivityMain main = startApp();
        SettingsFragment settings = settings(main);

        settings.getView().findViewById(R.id.layout_root).performClick();
        SelectCityFragment select = waitForScreen(main, SelectCityFragment.class);
        ListView cities = select.getView().findViewById(R.id.selected_city_list);
        // Two cities in the backend data, both laid out.
        waitUntil("the cities", () -> cities.getAdapter() != null && cities.getChildCount() == 2);
        // The first city is the selected one before any choice.
        assertEquals(List.of("Yeşilkent"), checkedCities(cities));

        cities.performItemClick(cities.getChildAt(1), 1, 1);
        // After the tap the list reloads; both the spinner being gone and the check having moved
        // are required.
        waitUntil("the list reloaded", () -> select.getView().findViewById(R.id.root_progress).getVisibility() == View.GONE
                && checkedCities(cities).equals(List.of("Sarıyaka")));
        // The chosen city is stored by its id.
        assertEquals("2", AppPreferences.getSelectedCityId(app));

        main.onBackPressed();
        settings = waitForScreen(main, SettingsFragment.class);
        assertEquals("Sarıyaka", ((TextView) settings.getView().findViewById(R.id.txt_choose_city)).getText().toString());

        // The exact list means the second city has one announcement and the first city's ones are
        // gone.
        assertEquals(List.of("Sarıyaka hatları yakında", "2025-01-05", "Sarıyaka için hat planlaması sürüyor."), visibleTexts(announcements(main)));
    }

    @Test
    public void theLanguageChosenSwitchesTheTextsAndTheLanguageBoundPages() {
        // A handset set to Turkish, the app's own language.
        RuntimeEnvironment.setQualifiers("tr");
        ActivityMain main = startApp();
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Hat veya durak ara"));
        assertEquals(NEWS_TR, newsPage(main));

        SettingsFragment settings = settings(main);
        // A language change recreates the activity, seen here as screens getting a new entry; the
        // new activity is read at index before.
        int before = screens.size();
        clickOn(main, R.id.setting_child);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // The dialog opens with the current language, Türkçe, checked.
        assertEquals(0, choices.getCheckedItemPosition());
        assertEquals(List.of("Türkçe", "English"), visibleTexts(choices));
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        waitUntil("the screen drawn again", () -> screens.size() > before);

        ActivityMain again = (ActivityMain) screens.get(before);
        // A new activity instance, not the old one redrawn.
        assertNotSame(main, again);
        waitForScreen(again, MainFragment.class);
        assertTrue(visibleTexts(again.getWindow().getDecorView()).contains("Search a line or stop"));
        // The English news page follows the language choice.
        assertEquals(NEWS_EN, newsPage(again));
        settings = settings(again);
        assertEquals("Settings", visibleTexts(settings.getView()).get(0));
        assertEquals("English", ((TextView) settings.getView().findViewById(R.id.txt_choose_language)).getText().toString());

        // Back to Türkçe, with the first news page kept in the back stack without its view.
        int recreated = screens.size();
        clickOn(again, R.id.setting_child);
        choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // The second change recreates the activity again, so the new one is at index recreated.
        waitUntil("the screen drawn again", () -> screens.size() > recreated);
        ActivityMain third = (ActivityMain) screens.get(recreated);
        waitForScreen(third, MainFragment.class);
        settings = settings(third);
        assertEquals("Ayarlar", visibleTexts(settings.getView()).get(0));
        // Both the title and the language row are back in Turkish.
        assertEquals("Türkçe", ((TextView) settings.getView().findViewById(R.id.txt_choose_language)).getText().toString());
    }

    @Test
    public void theNotificationSoundPickedIsStoredAndShownAndTheWidgetRowOpensItsSettings() {
        ActivityMain main = startApp();
        SettingsFragment settings = settings(main);
        TextView sound = settings.getView().findViewById(R.id.txt_selected_sound);
        // Title shown before any pick, used to prove the text changes.
        String defaultTitle = sound.getText().toString();

        settings.getView().findViewById(R.id.btnSoundChange).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        playable(tone);
        // The picker's answer is delivered by hand with the chosen tone's URI.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tone.toString(), AppPreferences.getGcmSoundPath(app));
        // The row shows the tone's title as the ringtone manager reports it.
        assertEquals(RingtoneManager.getRingtone(app, tone).getTitle(app), sound.getText().toString());
        assertNotEquals(defaultTitle, sound.getText().toString());

        // A cancelled pick keeps the choice.
        settings.getView().findViewById(R.id.btnSoundChange).performClick();
        picker = shadowOf(main).getNextStartedActivityForResult();
        // The next picker opens on the stored tone.
        assertEquals(tone, picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // A cancelled result carries no data, and the stored path stays as it was.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(tone.toString(), AppPreferences.getGcmSoundPath(app));

        settings.getView().findViewById(R.id.ll_widget).performClick();
        // The widget row starts the widget settings activity.
        assertEquals(WidgetSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ----- the user's hands -----

    private static ListView announcements(ActivityMain main) {
        drawer(main, R.id.nav_announcement);
        AnnouncementsFragment screen = waitForScreen(main, AnnouncementsFragment.class);
        ListView list = screen.getView().findViewById(R.id.announcement_list);
        // Counts laid-out children, so it waits until rows are on screen, not only in the adapter.
        waitUntil("the announcements", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String newsPage(ActivityMain main) {
        drawer(main, R.id.nav_journey);
        WebViewFragment page = waitForScreen(main, WebViewFragment.class);
        // The URL is the one last loaded into the WebView, not an argument.
        return shadowOf((WebView) page.getView().findViewById(R.id.webViewMobiett)).getLastLoadedUrl();
    }

    private SettingsFragment settings(ActivityMain main) {
        drawer(main, R.id.nav_settings);
        return waitForScreen(main, SettingsFragment.class);
    }

    private static List<String> checkedCities(ListView cities) {
        List<String> checked = new ArrayList<>();
        // A city counts as checked when its row's check mark is VISIBLE; only laid-out rows are
        // read.
        for (int i = 0; i < cities.getChildCount(); i++)
            if (cities.getChildAt(i).findViewById(R.id.btn_check).getVisibility() == View.VISIBLE)
                checked.addAll(visibleTexts(cities.getChildAt(i).findViewById(R.id.txt_city)));
        return checked;
    }
}
