package unnamed;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the radar shows: its items, the user's current position and how far it looks. Items are
 * added from the download thread and read by the screen, so the store is safe for both. An item
 * at the same place under the same name replaces the one before.
 */
public class StopManager {

    /**
     * The radar shows items up to this many kilometres away.
     */
    private static final float RADIUS_KM = 5f;

    private static final Map<String, MapItem> markers = new ConcurrentHashMap<>();
    private static volatile Location currentLocation;
    private static volatile Runnable changeListener;

    public static void addMarkers(Collection<MapItem> items) {
        if (items == null) {
            return;
        }
        for (MapItem item : items) {
            markers.put(item.getName() + "@" + item.getLatitude() + "," + item.getLongitude(), item);
        }
        Runnable listener = changeListener;
        if (listener != null) {
            listener.run();
        }
    }

    public static List<MapItem> getMarkers() {
        return new ArrayList<>(markers.values());
    }

    static void clearMarkers() {
        markers.clear();
    }

    /**
     * The last position given to setCurrentLocation, or else the app's last known position.
     */
    public static Location getCurrentLocation() {
        Location location = currentLocation;
        if (location == null) {
            location = new Location("default");
            location.setLatitude(AppState.DEFAULT_LATITUDE);
            location.setLongitude(AppState.DEFAULT_LONGITUDE);
        }
        return location;
    }

    static void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    /**
     * In kilometres.
     */
    public static float getRadius() {
        return RADIUS_KM;
    }

    /**
     * Runs (on the adding thread) after items were added.
     */
    static void setChangeListener(Runnable listener) {
        changeListener = listener;
    }
}
