/*
 * Sends analytics events to Firebase, each as an event name plus a Bundle of parameters. The
 * public category/action entry points pass through private overloads that fill in defaults (a null
 * label and a value of 0) before one method builds the Bundle. The screen and click loggers build
 * their own Bundles directly. Three enums supply the label strings used as event names and action
 * values.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnalyticsLogger {

    /**
     * Read once when the class is initialised, so AppState.firebaseAnalytics has to be set by
     * then; a later change to that field is not picked up here.
     */
    private static FirebaseAnalytics analytics = AppState.firebaseAnalytics;

    /**
     * Bundle keys under which the event methods below put their parameters.
     */
    static String categoryKey = "category";
    static String actionKey = "action";
    static String labelKey = "label";
    static String valueKey = "value";
    static String screenKey = "screen";
    static String screenViewName = "screen_view";


    /**
     * Logs the standard view-item event, with screen_view as the item category and the screen name
     * as the item name.
     */
    public static void logViewItem(String screenName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, screenViewName);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }


    /**
     * The category string becomes the Firebase event name itself: ("Favori", "Hat ekle") logs an
     * event named Favori with action Hat ekle, a null label and value 0.
     */
    public static void logEvent(@NonNull String category, @NonNull String action) {
        logEventWithLabel(category, action, null);
    }


    private static void logEventWithLabel(@NonNull String category, @NonNull String action,
                                          @Nullable String label) {

        logEventWithValue(category, action, label, 0);
    }


    private static void logEventWithValue(@NonNull String category, @NonNull String action,
                                          @Nullable String label, long value) {

        // The generic events always carry all three parameters; a null label is still put into the
        // Bundle under the label key.
        Bundle params = new Bundle();
        params.putString(actionKey, action);
        params.putString(labelKey, label);
        params.putLong(valueKey, value);
        analytics.logEvent(category, params);
    }


    public static void logCategoryAction(@NonNull Category category, @NonNull Action action) {
        logCategoryActionWithLabel(category, action, null);
    }

    private static void logCategoryActionWithLabel(@NonNull Category category, @NonNull Action action,
                                                   @Nullable String label) {


        logCategoryActionWithValue(category, action, label, 0);
    }

    private static void logCategoryActionWithValue(@NonNull Category category, @NonNull Action action,
                                                   @Nullable String label, long value) {
        // Same Bundle shape as logEventWithValue, but the event name is the category's label, so
        // FAVOURITE with ADD_LINE logs event Favori with action Hat ekle.
        Bundle params = new Bundle();
        params.putString(actionKey, action.getLabel());
        params.putString(labelKey, label);
        params.putLong(valueKey, value);
        analytics.logEvent(String.valueOf(category.getLabel()), params);
    }

    public static void logApplicationClick(Activity activity, String screenName) {

        Bundle params = new Bundle();
        // The action parameter is always Android here, and the label carries the screen name.
        params.putString(actionKey, "Android");
        params.putString(labelKey, screenName);
        // String.valueOf on an enum without a toString override gives the constant's name, so this
        // event is named APPLCATION_CLICK rather than the label Application_Click.
        analytics.logEvent(String.valueOf(Category.APPLCATION_CLICK), params);
    }

    public static void logItemClick(Action action, String itemId) {

        Bundle params = new Bundle();
        params.putString(actionKey, action.getLabel());
        params.putString(labelKey, itemId);
        // Likewise named by the constant, ITEM_CLICK; the action's label and the item id fill the
        // action and label parameters.
        analytics.logEvent(String.valueOf(Category.ITEM_CLICK), params);
    }

    /**
     * Each label is the text sent to Firebase for that action.
     */
    public enum Action {
        ADD_LINE("Hat ekle"), ADD_STOP("Durak ekle"),
        REMOVE_LINE("Hat cikar"), REMOVE_STOP("Durak cikar"),
        CLICK_LINE("Hat tıklanma"), CLICK_STOP("Durak tıklanma"),
        CLICK_CITY("Sehir secme"), CLICK_LANGUAGE("Dil secme"),
        BEACON_REGION_ENTERED("Beacon alanina girildi"), BEACON_REGION_EXIT("Beacon alanindan cikildi"),
        BEACON_PUSH("Bildirim gonderildi"),
        BEACON_ERROR("hata");

        final String label;

        Action(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum Category {
        CONTACT("Iletisim"), FAVOURITE("Favori"), BEACON("Beacon"),
        APPLCATION_CLICK("Application_Click"),
        ITEM_CLICK("Item_Click");

        final String label;

        Category(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum Provider {
        ISTANBULKART("istanbulkart"),
        ITAKSI("itaksi"),
        IBB_YOL_GOSTER("ibb_yol_goster");

        final String label;

        Provider(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
