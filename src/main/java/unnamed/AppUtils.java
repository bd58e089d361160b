/*
 * Collects stateless helpers used across screens: unit and distance formatting, host substitution
 * in request paths, launching external apps, maps, browser and store pages with fallbacks when a
 * target is missing, location-provider checks, input validation, analytics click logging, and
 * parsing of live-bus codes split on underscores. The bus helpers read the third underscore field,
 * where "D0" marks a depot bus, and sortByDepot reorders a list in place before isFirstBusNotDepot
 * inspects its head. The date helpers build a timestamp string and reparse it to produce a
 * day.month label.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.modelswithcode.Node;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.City;
import com.ralvanex.mobiett.models.oldModels.Line;
import com.ralvanex.mobiett.models.oldModels.LiveBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.google.gson.GsonBuilder;

public class AppUtils {

    static public float dpToPx(Context context, int dp) {
        // Multiplies by the screen density factor; for example 16 dp at density 2.0 gives 32.0 px,
        // returned unrounded.
        return context.getResources().getDisplayMetrics().density * dp;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the check to activities that accept the default category,
        // which are the ones an implicit startActivity can reach.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static String applyServerHost(String path) {
        // Replaces every occurrence of the host placeholder with the production or the test host,
        // chosen by AppConfig.USE_TEST_HOST.
        if (!AppConfig.USE_TEST_HOST)
            return path.replace(AppConfig.HOST_PLACEHOLDER, AppConfig.PROD_HOST);
        else
            return path.replace(AppConfig.HOST_PLACEHOLDER, AppConfig.TEST_HOST);
    }

    public static void logJson(Object src, String tag) {
        System.out.print("############################################\n\n");
        // Pretty-prints src with Gson and writes it to standard output between banner lines,
        // prefixed by tag.
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(src);
        System.out.println(tag + " SIMPLE JSON : \n\n" + json);
        System.out.print("############################################\n\n");
    }

    public static void openMaps(Double latitude, Double longitude, String label, Context context) {
        // Locale.ENGLISH keeps a dot as the decimal separator so the comma between the coordinates
        // stays unambiguous; %f prints six decimals, so 41.0 becomes 41.000000.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", latitude, longitude, label);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Tries the named maps package first; if it is not installed, any app that handles the URI
        // is used, and a toast appears only when none exists.
        intent.setPackage("com.google.android.apps.maps");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Toast.makeText(context, context.getResources().getString(R.string.google_maps_app_non_found), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static String formatDistance(double distance, Context context) {
        // Distance is in kilometres. Below 1 it is shown as whole metres, truncated, not rounded:
        // 0.4567 becomes 456.7 and then "456".
        if (distance < 1) {
            String m = String.valueOf(distance * 1000).split("\\.")[0];
            return m + " " + context.getResources().getString(R.string.mt);
        } else {
            // From 1 km up, the text of the double is cut to one digit after its dot and joined
            // with a comma: 12.345 gives "12,3", and 3.0 gives "3,0".
            String km = String.valueOf(distance);
            String[] p = km.split("\\.");
            String wholePart = p[0];
            String floating = p[1];
            floating = floating.length() > 1 ? floating.substring(0, 1) : floating;
            return wholePart + "," + floating + " " + context.getResources().getString(R.string.km);
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Only a focused view supplies a window token from which to hide the keyboard; any
        // exception is swallowed, so callers never fail here.
        try {
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) { }
    }

    public static void openPartnerApp(Activity c, String packageName) {
        // Logs a click only for the three listed packages; any other package is launched without
        // analytics.
        switch (packageName) {
            case "com.ibb.navi":
                AnalyticsLogger.logApplicationClick(c, String.valueOf(AnalyticsLogger.Provider.IBB_YOL_GOSTER));
                break;
            case "tr.gov.ibb.itaksi":
                AnalyticsLogger.logApplicationClick(c, String.valueOf(AnalyticsLogger.Provider.ITAKSI));
                break;
            case "com.belbim.istanbulkart":
                AnalyticsLogger.logApplicationClick(c, String.valueOf(AnalyticsLogger.Provider.ISTANBULKART));
        }

        // A null launch intent means the package cannot be launched, so the store page is opened
        // instead.
        Intent launchIntent = c.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null)
            c.startActivity(launchIntent);
        else
            openPlayStore(c, packageName);
    }

    public static void openPlayStore(Activity c, String packageName) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        boolean marketFound = false;
        PackageManager packageManager = c.getPackageManager();
        List<ResolveInfo> otherApps = packageManager.queryIntentActivities(i, 0);

        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setComponent(componentName);
                c.startActivity(i);
                marketFound = true;
                break;
            }
        }

        // Falls back to the web details page when no matching store app was found.
        if (!marketFound)
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    public static boolean isLocationEnabled(Activity context) {
        context.getApplicationContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        boolean passive_enabled = false;

        // Each provider is checked in its own try, so one failing check does not skip the others;
        // a failed check counts as disabled.
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            passive_enabled = lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception ex) {
        }

        // True if any one of the network, GPS or passive providers is on.
        return gps_enabled || network_enabled || passive_enabled;
    }

    public static String stripLineSuffix(String lineCode) {
        // Keeps the text before the first "M": "34AM2" gives "34A"; codes without "M" pass through
        // unchanged.
        return lineCode.contains("M") ?
                lineCode.split("M")[0] : lineCode;
    }

    public static void trackBusLineClick(BusLine line) {
        // Logs the line as "code name", the same label format used by trackLineClick and
        // trackNodeClick.
        String formattedLineCode = String.format("%s %s", line.code, line.name);
        AnalyticsLogger.logItemClick(AnalyticsLogger.Action.CLICK_LINE, formattedLineCode);
    }

    public static void trackLineClick(Line line) {
        String formattedLineCode = String.format("%s %s", line.getCode(), line.getName());
        AnalyticsLogger.logItemClick(AnalyticsLogger.Action.CLICK_LINE, formattedLineCode);
    }

    public static void trackNodeClick(Activity act, String nodeType, Node node) {
        // Only the "BusLine" and "BusStop" node types are logged; any other type is ignored. Stop
        // labels read "name (directionDescription direction-word) " with a trailing space,
        // matching trackStopClick.
        if (nodeType.equals("BusLine")) {
            String lineCode = String.format("%s %s", node.getCode(), node.getName());
            AnalyticsLogger.logItemClick(AnalyticsLogger.Action.CLICK_LINE, lineCode);
        } else if (nodeType.equals("BusStop")) {
            String stopCode = String.format("%s (%s %s) ", node.getName(), node.getDirectionDescription(), act.getString(R.string.direction));
            AnalyticsLogger.logItemClick(AnalyticsLogger.Action.CLICK_STOP, stopCode);
        }
    }

    public static void trackStopClick(Activity act, BusStop busStop) {
        String stopCode = String.format("%s (%s %s) ", busStop.getName(), busStop.getdirectionDescription(), act.getString(R.string.direction));
        AnalyticsLogger.logItemClick(AnalyticsLogger.Action.CLICK_STOP, stopCode);
    }

    public static void trackCityClick(City city) {
        AnalyticsLogger.logItemClick(AnalyticsLogger.Action.CLICK_CITY, city.name);
    }

    public static void trackLanguageClick(String languageName) {
        AnalyticsLogger.logItemClick(AnalyticsLogger.Action.CLICK_LANGUAGE, languageName);
    }

    public static void openInChrome(String url, Activity from) {
        // Prefers the browser package set below and, if that throws ActivityNotFoundException,
        // retries the same intent with no package so any app that handles the URL can open it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            from.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setPackage(null);
            from.startActivity(intent);
        }
    }

    public static boolean isValidLineCode(String text) {
        // The emptiness check runs first, so charAt(0) is never reached on an empty string; "500T"
        // passes, while "12" and "ABCDEFG" fail.
        return !text.isEmpty() && text.length() <= 6 && Character.isLetter(text.charAt(0));
    }

    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty covers null as well as "", so null input returns false before the
        // pattern runs.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isFirstBusNotDepot(ArrayList<LiveBus> buses) {
        // Sorts the argument in place first, so depot buses move to the front and the result is
        // true only when the list holds no depot bus at all. Needs a non-null, non-empty list
        // whose codes have at least three underscore fields.
        return !sortByDepot(buses).get(0).getOutrunCode().split("_")[2].equals("D0");
    }


    public static boolean isNotDepotCode(String busCode) {
        // "A_B_D0" gives false, "A_B_D1" gives true, and a code with fewer than three fields, such
        // as "A_B", gives false.
        String[] codes = busCode.split("_");
        if (codes.length > 2)
            return !codes[2].equals("D0");
        else
            return false;
    }


    public static boolean isGCode(String busCode) {
        // True when the second underscore field is exactly "G"; the code must contain at least one
        // underscore.
        String[] codes = busCode.split("_");
        return codes[1].equals("G");
    }

    // Reorders the list in place: buses whose third code part is "D0" come first.
    public static ArrayList<LiveBus> sortByDepot(ArrayList<LiveBus> buses) {
        // The partition keeps the original relative order within each group, and a null list is
        // returned as null.
        ArrayList<LiveBus> depotBuses = new ArrayList<>();
        ArrayList<LiveBus> noDepotBuses = new ArrayList<>();
        if (buses != null) {
            for (LiveBus b : buses) {
                String[] codes = b.getOutrunCode().split("_");
                if (codes[2].equals("D0"))
                    depotBuses.add(b);
                else
                    noDepotBuses.add(b);
            }
            buses.clear();
            buses.addAll(depotBuses);
            buses.addAll(noDepotBuses);
        }

        return buses;
    }

    public static String getCurrentTurkishTimestamp() {
        // Formats the current time in the default time zone as yyyy-MM-ddTHH:mm:ss, with no zone
        // offset in the text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("tr"));
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static SimpleDateFormat createIsoFormat() {
        // Uses the default locale and time zone with the same pattern as
        // getCurrentTurkishTimestamp, so that text parses back with it.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    public static String getDayMonth() {
        Date date = null;
        try {
            // Parses the timestamp text back into a Date and formats its day and month, so day 5
            // of month 3 gives "05.03"; a parse failure prints the stack trace and returns an
            // empty string.
            date = createIsoFormat().parse(getCurrentTurkishTimestamp());
            SimpleDateFormat sdf = new SimpleDateFormat("dd");
            String day = sdf.format(date);
            sdf = new SimpleDateFormat("MM");
            String month = sdf.format(date);
            return day + "." + month;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
