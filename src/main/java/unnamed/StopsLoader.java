package unnamed;

import android.content.res.Resources;
import android.graphics.Color;

import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar's offline source: the stops the app already holds, that is the user's favourite
 * stops, as markers at the user's altitude.
 */
public class StopsLoader {

    private final Resources resources;

    public StopsLoader(Resources resources) {
        this.resources = resources;
    }

    public List<MapItem> getMarkers() {
        List<MapItem> markers = new ArrayList<>();
        double altitude = StopManager.getCurrentLocation().getAltitude();
        int index = 0;
        for (Favorite favorite : new ArrayList<>(AppState.favorites)) {
            BusStop stop = favorite.getBusStop();
            if (stop != null && stop.getName() != null) {
                markers.add(new StopMarker(index, stop.getName(), stop.getLatitude(), stop.getLongitude(),
                        altitude, Color.MAGENTA, StopMarker.createIcon(resources, stop.getName(), Color.MAGENTA)));
                index++;
            }
        }
        return markers;
    }
}
