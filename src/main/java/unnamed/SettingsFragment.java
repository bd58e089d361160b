/*
 * Shows the app settings: selected city, language and alarm sound. The city row pushes
 * SelectCityFragment, the widget row starts WidgetSettingsActivity and the language row opens a
 * LanguageDialog built from two resource arrays. The sound button starts the system ringtone
 * picker with the current sound preselected; onActivityResult stores the picked URI as a string in
 * preferences, and loadSelectedSound reads it back to update selectedSound and the title shown on
 * screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.activities.WidgetSettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends BaseToolbarFragment implements View.OnClickListener {
    LinearLayout cityRow, widgetRow, settingsRoot;
    LinearLayout languageRow;
    TextView cityText, languageText, selectedSoundText;
    Button soundButton, spareButton;
    Switch listeningModeSwitch;

    /**
     * Passed to the picker as the existing choice, so the current tone is selected when it opens.
     */
    Uri selectedSound = null;

    private static final int REQUEST_OTHER = 557;
    /**
     * Request code for the ringtone picker; onActivityResult handles only this code.
     */
    private static final int REQUEST_RINGTONE = 547;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(4));
        setTitle(getResources().getString(R.string.nav_setting));

        settingsRoot = (LinearLayout) findRootViewById(R.id.root_view);
        cityText = (TextView) findRootViewById(R.id.txt_choose_city);
        languageText = (TextView) findRootViewById(R.id.txt_choose_language);
        widgetRow = (LinearLayout) findRootViewById(R.id.ll_widget);
        selectedSoundText = (TextView) findRootViewById(R.id.txt_selected_sound);

        soundButton = (Button) findRootViewById(R.id.btnSoundChange);

        loadSelectedSound();
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker lists alarm tones, hides the silent entry and offers the default
                // entry.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");

                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, selectedSound);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                startActivityForResult(intent, REQUEST_RINGTONE);

            }
        });

        showCity();
        showLanguage();
        cityRow = (LinearLayout) findRootViewById(R.id.layout_root);
        languageRow = (LinearLayout) findRootViewById(R.id.setting_child);



        languageRow.setOnClickListener(this);
        cityRow.setOnClickListener(this);
        widgetRow.setOnClickListener(this);

        listeningModeSwitch = (Switch) findRootViewById(R.id.switch_listening_mode);
    }

    void loadSelectedSound() {
        String selectedSoundPath = AppPreferences.getGcmSoundPath(getContext());

        // "-1" means no sound has been picked yet
        if (selectedSoundPath != null && !selectedSoundPath.equals("-1")) {
            selectedSound = Uri.parse(selectedSoundPath);
        } else {
            // With no stored path the default notification sound is shown, although the picker
            // lists alarm tones.
            selectedSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // The title comes from the Ringtone for the URI, so it is whatever name the system gives
        // that sound.
        Ringtone ringtone = RingtoneManager.getRingtone(getContext(), selectedSound);
        String title = ringtone.getTitle(getContext());
        selectedSoundText.setText(title);

    }

    /**
     * Falls back to a fixed city name when no city name has been stored.
     */
    public void showCity() {
        if (AppPreferences.getSelectedCityName(getActivity()) != null) {
            cityText.setText(AppPreferences.getSelectedCityName(getActivity()));
        } else {
            cityText.setText("İstanbul");
        }
    }

    /**
     * Tests the stored language code but displays the stored language name; without a code a fixed
     * name is shown.
     */
    public void showLanguage() {
        if (AppPreferences.getLanguage(getActivity()) != null) {

            languageText.setText(AppPreferences.getLanguageName(getActivity()));

        } else {
            languageText.setText("türkçe");

        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id for the three rows registered in onInitView.
        switch (view.getId()) {

            case R.id.layout_root:
                pushFragment(new SelectCityFragment(), AppState.Screen.SELECT_CITY.getLabel());
                break;
            case R.id.ll_widget:
                startActivity(new Intent(getContext(), WidgetSettingsActivity.class));
                break;
            case R.id.setting_child: {
                String[] localeKeys = getResources().getStringArray(R.array.locale_keys);
                String[] localeValues = getResources().getStringArray(R.array.locale_values);
                ArrayList<String> languageValues = new ArrayList<String>(Arrays.asList(localeValues));
                ArrayList<String> languageKeys = new ArrayList<String>(Arrays.asList(localeKeys));
                // Keys and values are handed over as two lists in resource order through a static
                // setter, which must run before the dialog is created.
                LanguageDialog.setLocales(languageKeys,languageValues);
                LanguageDialog languageDialog = new LanguageDialog(getActivity());
                languageDialog.show();
            }

            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RINGTONE) {
            if (resultCode == Activity.RESULT_OK) {
                // A null picked URI keeps the stored path, but the label is still reloaded.
                Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (pickedUri != null) AppPreferences.setGcmSoundPath(getContext(), pickedUri.toString());

                loadSelectedSound();

            }
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }
}
