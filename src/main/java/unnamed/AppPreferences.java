/*
 * Stores and reads the app's persisted settings as static get/set pairs over the default
 * SharedPreferences: push tokens and flags, place and onboarding flags, selected city and
 * language, login and user details, and a five-slot recent-search list. Each accessor opens the
 * same store through getPreferences, so a value written by one caller is seen by the others.
 * Setters use apply(), which updates the in-memory copy at once and writes to disk in the
 * background. The recent-search methods treat the empty string as an empty slot, and addLastSearch
 * writes filled slots from slot 0 upward.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Stack;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppPreferences {
    /**
     * Public so other code can compare a stored city id against this fallback.
     */
    public static final String DEFAULT_CITY_ID = "1";
    private static final String LANGUAGE_PREF_KEY = "PREF_LANGUAGE";
    private static final String SELECTED_CITY_ID_KEY = "selectedCityId";
    private static final String SELECTED_CITY_CODE_KEY = "selectedCityCode";
    private static final String DEFAULT_CITY_CODE = "IST";
    private static final String TUTORIAL_SHOWN_KEY = "tutorialsohw";
    private static final String FAV_SHOWCASE_KEY = "pageFavShowCase";
    private static final String STOP_DETAIL_SHOWCASE_KEY = "pageStopDetailShowCase";
    /**
     * Serves as the preference key under which the language name is stored, not as a stored value;
     * changing its text makes names saved under the old key unreadable.
     */
    private static final String TURKISH_KEY = "T\u00fcrkce";
    /**
     * Serves as the preference key for the selected city name, in the same way as TURKISH_KEY.
     */
    private static final String ISTANBUL_KEY = "\u0130STANBUL";
    private static final String HOME_KEY = "Home";
    private static final String WORK_KEY = "Work";
    private static final String BEACON_LISTENING_KEY = "is_beacon_listening_enable";
    private static final String GCM_TOKEN_KEY = "gcm_token";
    private static final String GCM_SOUND_PATH_KEY = "gcm_sound_path";
    private static final String GCM_REGISTERED_KEY = "is_gcm_registered";
    private static final String USER_LOGGED_IN_KEY = "is_user_logined";
    private static final String LOGGED_IN_USER_GUID_KEY = "logined_user_guid";
    private static final String HANDICAPPED_KEY = "is_handicapped";
    private static final String ISTANBULKART_NO_KEY = "user_istanbulkart_no";
    private static final String USER_PHONE_KEY = "user_phone";
    private static final String FCM_TOKEN_KEY = "fcm_token";
    /**
     * Slot keys for the recent searches, oldest at index 0 and newest at the highest filled index;
     * the loops below hard-code the count 5, so they must change together with this array.
     */
    private static final String[] LAST_SEARCH_KEYS = new String[]{"last_search_1", "last_search_2", "last_search_3", "last_search_4", "last_search_5"};

    /**
     * Goes through the application context so the same default preferences file is used whichever
     * Activity or Service passes itself in.
     */
    private static SharedPreferences getPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    @NonNull
    public static String getGcmToken(Context context) {
        // "-1" is what callers see before any token has been stored, so they can test for it
        // instead of null.
        return getPreferences(context).getString(GCM_TOKEN_KEY, "-1");
    }

    public static void setGcmToken(Context context, String token) {
        getPreferences(context).edit()
                .putString(GCM_TOKEN_KEY, token)
                .apply();
    }

    public static boolean isGcmRegistered(Context context) {
        return getPreferences(context).getBoolean(GCM_REGISTERED_KEY, false);
    }

    public static void setGcmRegistered(Context context, boolean isRegister) {
        getPreferences(context).edit()
                .putBoolean(GCM_REGISTERED_KEY, isRegister)
                .apply();
    }

    public static boolean isHome(Context context) {
        return getPreferences(context).getBoolean(HOME_KEY, false);
    }

    public static void setHome(Context context, boolean val) {
        getPreferences(context).edit().putBoolean(HOME_KEY, val).apply();
    }

    public static boolean isWork(Context context) {
        return getPreferences(context).getBoolean(WORK_KEY, false);
    }

    public static void setWork(Context context, boolean val) {
        getPreferences(context).edit().putBoolean(WORK_KEY, val).apply();
    }

    public static boolean isTutorialShown(Context context) {
        return getPreferences(context).getBoolean(TUTORIAL_SHOWN_KEY, false);
    }

    public static void setTutorialShown(Context context, boolean val) {
        getPreferences(context).edit().putBoolean(TUTORIAL_SHOWN_KEY, val).apply();
    }

    public static boolean isFavShowcaseShown(Context context) {
        return getPreferences(context).getBoolean(FAV_SHOWCASE_KEY, false);
    }

    public static void setFavShowcaseShown(Context context, boolean val) {
        getPreferences(context).edit().putBoolean(FAV_SHOWCASE_KEY, val).apply();
    }

    public static boolean isStopDetailShowcaseShown(Context context) {
        return getPreferences(context).getBoolean(STOP_DETAIL_SHOWCASE_KEY, false);
    }

    public static void setStopDetailShowcaseShown(Context context, boolean val) {
        getPreferences(context).edit().putBoolean(STOP_DETAIL_SHOWCASE_KEY, val).apply();
    }

    /**
     * Falls back to DEFAULT_CITY_ID "1" when no city has been chosen.
     */
    @NonNull
    public static String getSelectedCityId(Context context) {
        return getPreferences(context).getString(SELECTED_CITY_ID_KEY, DEFAULT_CITY_ID);
    }

    public static void setSelectedCityId(Context context, String id) {
        getPreferences(context).edit()
                .putString(SELECTED_CITY_ID_KEY, id)
                .apply();
    }

    @NonNull
    public static String getSelectedCityCode(Context context) {
        return getPreferences(context).getString(SELECTED_CITY_CODE_KEY, DEFAULT_CITY_CODE);
    }

    public static void setSelectedCityCode(Context context, String code) {
        getPreferences(context).edit()
                .putString(SELECTED_CITY_CODE_KEY, code)
                .apply();
    }

    public static String getSelectedCityName(Context context) {
        // Null until a city name has been set, so callers must handle that case, unlike the id and
        // code getters, which have defaults.
        return getPreferences(context).getString(ISTANBUL_KEY, null);
    }

    public static void setSelectedCityName(Context context, String val) {
        getPreferences(context).edit().putString(ISTANBUL_KEY, val).apply();
    }


    @Nullable
    public static String getLanguage(Context context) {
        // Null means no language has been chosen yet.
        return getPreferences(context).getString(LANGUAGE_PREF_KEY, null);
    }

    public static void setLanguage(Context context, String lang) {
        getPreferences(context).edit()
                .putString(LANGUAGE_PREF_KEY, lang)
                .apply();
    }

    public static String getLanguageName(Context context) {
        return getPreferences(context).getString(TURKISH_KEY, null);
    }

    public static void setLanguageName(Context context, String val) {
        getPreferences(context).edit().putString(TURKISH_KEY, val).apply();
    }

    public static boolean isBeaconListeningEnabled(Context context) {
        return getPreferences(context).getBoolean(BEACON_LISTENING_KEY, false);
    }

    public static void setBeaconListeningEnabled(Context context, boolean val) {
        getPreferences(context).edit().putBoolean(BEACON_LISTENING_KEY, val).apply();
    }

    public static boolean isUserLoggedIn(Context context) {
        return getPreferences(context).getBoolean(USER_LOGGED_IN_KEY, false);
    }

    public static void setUserLoggedIn(Context context, boolean val) {
        getPreferences(context).edit().putBoolean(USER_LOGGED_IN_KEY, val).apply();
    }

    public static void setLoggedInUserGuid(Context context, String val) {
        getPreferences(context).edit().putString(LOGGED_IN_USER_GUID_KEY, val).apply();
    }

    public static String getLoggedInUserGuid(Context context) {
        // Empty string, not null, when no user GUID is stored.
        return getPreferences(context).getString(LOGGED_IN_USER_GUID_KEY, "");
    }

    public static boolean isHandicapped(Context context) {
        return getPreferences(context).getBoolean(HANDICAPPED_KEY, false);
    }

    public static void setHandicapped(Context context, boolean val) {
        getPreferences(context).edit().putBoolean(HANDICAPPED_KEY, val).apply();
    }

    public static void setUserIstanbulkartNo(Context context, String text) {
        getPreferences(context).edit().putString(ISTANBULKART_NO_KEY, text).apply();
    }

    public static String getUserIstanbulkartNo(Context context) {
        // Null when no card number is stored, while getUserPhone falls back to an empty string.
        return getPreferences(context).getString(ISTANBULKART_NO_KEY, null);
    }

    public static void setUserPhone(Context context, String val) {
        getPreferences(context).edit().putString(USER_PHONE_KEY, val).apply();
    }

    public static String getUserPhone(Context context) {
        return getPreferences(context).getString(USER_PHONE_KEY, "");
    }

    public static void setGcmSoundPath(Context context, String val) {
        getPreferences(context).edit().putString(GCM_SOUND_PATH_KEY, val).apply();
    }

    public static String getGcmSoundPath(Context context) {
        // Uses the same "-1" marker as the token getters when no sound path is stored.
        return getPreferences(context).getString(GCM_SOUND_PATH_KEY, "-1");
    }

    @NonNull
    public static String getFcmToken(Context context) {
        return getPreferences(context).getString(FCM_TOKEN_KEY, "-1");
    }

    public static void setFcmToken(Context context, String token) {
        getPreferences(context).edit()
                .putString(FCM_TOKEN_KEY, token)
                .apply();
    }

    /**
     * Returns the stored searches newest first by reading slots 4 down to 0 and skipping empty
     * ones; for example slots A, B, C, "", "" give [C, B, A]. The list is new on each call and
     * empty when nothing is stored.
     */
    public static ArrayList<String> getLastSearches(Context context) {
        ArrayList<String> lastSearches = new ArrayList<>();
        for (int i = 4; i >= 0; i--) {
            String last = getPreferences(context).getString(LAST_SEARCH_KEYS[i], "");
            if (!"".equals(last))
                lastSearches.add(last);
        }

        return lastSearches;
    }

    public static void addLastSearch(Context context, String query) {
        // Filled slots are loaded in slot order, so index 0 of the stack is the oldest entry.
        Stack<String> lastSearches = new Stack<>();
        for (int i = 0; i < 5; i++) {
            String last = getPreferences(context).getString(LAST_SEARCH_KEYS[i], "");
            if (!"".equals(last))
                lastSearches.add(last);
        }

        // Stack.search returns -1 only when the query is absent; a query already stored keeps its
        // old position rather than becoming newest.
        if (lastSearches.search(query) == -1)
            lastSearches.add(query);

        // At most one item was added, so one removal of the oldest entry keeps the list at five:
        // A..E plus F becomes B..F.
        if (lastSearches.size() > 5)
            lastSearches.remove(0);

        // Writes the list back from slot 0 upward with one apply() per slot.
        for (int i = 0; i < lastSearches.size(); i++)
            getPreferences(context).edit().putString(LAST_SEARCH_KEYS[i], lastSearches.get(i)).apply();
    }

    /**
     * Writes empty strings into as many slots, counted from slot 0, as there are filled slots;
     * since addLastSearch fills slots from 0 upward, this empties the whole list.
     */
    public static void clearLastSearches(Context context) {
        Stack<String> lastSearches = new Stack<>();
        for (int i = 0; i < 5; i++) {
            String last = getPreferences(context).getString(LAST_SEARCH_KEYS[i], "");
            if (!"".equals(last))
                lastSearches.add("");
        }

        for (int i = 0; i < lastSearches.size(); i++)
            getPreferences(context).edit().putString(LAST_SEARCH_KEYS[i], lastSearches.get(i)).apply();
    }

}
