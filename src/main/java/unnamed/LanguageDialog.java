package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ralvanex.mobiett.R;

import java.util.ArrayList;

/**
 * Lets the user choose the app's language from the offered ones. The choice is stored where the
 * app reads it (LocaleManager for the texts, AppPreferences for the settings row) and the
 * activity is recreated, so its texts switch at once.
 */
public class LanguageDialog {

    /**
     * Names shown to the user and, at the same index, the language codes.
     */
    private static ArrayList<String> localeKeys = new ArrayList<>();
    private static ArrayList<String> localeValues = new ArrayList<>();

    private final Activity activity;

    public LanguageDialog(Activity activity) {
        this.activity = activity;
    }

    public static void setLocales(ArrayList<String> keys, ArrayList<String> values) {
        localeKeys = keys;
        localeValues = values;
    }

    public void show() {
        int checked = localeValues.indexOf(LocaleManager.getSavedLanguage(activity));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.language_dialog_title)
                .setSingleChoiceItems(localeKeys.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectLanguage(which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void selectLanguage(int index) {
        String name = localeKeys.get(index);
        String language = localeValues.get(index);
        AppUtils.trackLanguageClick(name);

        boolean changed = !language.equals(LocaleManager.getSavedLanguage(activity));
        LocaleManager.setLanguage(activity, language);
        AppPreferences.setLanguage(activity, language);
        AppPreferences.setLanguageName(activity, name);
        if (changed) {
            activity.recreate();
        }
    }
}
