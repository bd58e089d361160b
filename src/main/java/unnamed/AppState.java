package unnamed;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvanex.mobiett.models.oldModels.Device;
import com.ralvanex.mobiett.models.oldModels.Favorite;

import java.util.ArrayList;

/**
 * Process-wide state shared by the screens. Nothing here is saved; every value starts again
 * with the process.
 */
public class AppState {

    /**
     * The user's last known position. 0 means no position is known yet.
     */
    public static double DEFAULT_LATITUDE = 0;
    public static double DEFAULT_LONGITUDE = 0;

    /**
     * Despite their names these are text lengths: ActivityMain sets them from the screen width
     * (20/50/70 on wide screens, 15/40/40 otherwise) and the lists cut titles to them. They start
     * with the narrow-screen values.
     */
    public static int MAP_ZOOM = 15;
    public static int MAP_ZOOM_MAX = 40;
    public static int SEARCH_RADIUS = 40;

    /**
     * The device registered with the server at start-up; null until SplashActivity registered it.
     */
    public static Device currentDevice;

    /**
     * When set, the next login prompt is skipped once (see LoginDialogHelper).
     */
    public static boolean isDebugMode = false;

    public static boolean isFirstLaunch = false;

    /**
     * Id of the next notification; each notification takes one and increments it.
     */
    public static int currentPosition = 0;

    /**
     * The user's favourites as last loaded from the server, lines first and then stops.
     */
    public static ArrayList<Favorite> favorites = new ArrayList<>();

    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * The screens of the app, named in analytics by their label.
     */
    public enum Screen {
        MAIN("Main"),
        SEARCH("Search"),
        STOP_SEARCH("Stop Search"),
        STOP_DETAIL("Stop Detail"),
        STOP_DETAIL_MAP("Stop Detail Map"),
        BUSLINE_DETAIL("Bus Line Detail"),
        BUSLINE_DETAIL_MAP("Bus Line Detail Map"),
        LIVE_BUS_INFO("Live Bus Info"),
        TIME_TABLE("Time Table"),
        NEAREST_STOP("Nearest Stop"),
        QR_READER("QR Reader"),
        EVALUATION("Evaluation"),
        HOW_TO_GO_MAP("How To Go Map"),
        HOW_TO_GO_POI_SEARCH("How To Go POI Search"),
        HOW_TO_GO_ROUTE_DETAIL("How To Go Route Detail"),
        FAVORITE("Favorite"),
        FAVORITE_ADD_PLACE("Favorite Add Place"),
        FAVORITE_ADD_STOP("Favorite Add Stop"),
        ALARM_LIST("Alarm List"),
        ADD_EDIT_ALARM("Add Edit Alarm"),
        ISPARK("Ispark"),
        ISTANBULKART("Istanbulkart"),
        USER_PROFILE("User Profile"),
        USER_PROFILE_PHONE("User Profile Phone"),
        USER_PROFILE_SMS_CODE("User Profile Sms Code"),
        USER_PROFILE_REGISTER("User Profile Register"),
        SELECT_CITY("Select City"),
        MENU_ANNOUNCEMENT("Menu Announcement"),
        MENU_IETT_ABOUT("Menu IETT About"),
        MENU_IETT_NEWS("Menu IETT News"),
        MENU_INOVATION("Menu Inovation"),
        MENU_METROBUSLINE("Menu Metrobus Line"),
        MENU_SETTING("Menu Setting"),
        MENU_TWITTER("Menu Twitter");

        private final String label;

        Screen(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
