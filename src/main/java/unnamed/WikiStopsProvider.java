package unnamed;

import android.content.res.Resources;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvanex.mobiett.models.oldModels.NearestBusStop;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar's online source: asks the app's server for the stops nearest a position and makes a
 * stop marker of each one within the radius, at the asked altitude.
 */
public class WikiStopsProvider extends StopsProvider {

    private final Resources resources;
    private double altitude;
    private float radius;

    public WikiStopsProvider(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String createRequestUrl(double lat, double lon, double alt, float radius, String locale) {
        this.altitude = alt;
        this.radius = radius;
        return AppConfig.getHost() + "/busstops/nearest?cityId=" + AppPreferences.DEFAULT_VALUE
                + "&lat=" + lat + "&lon=" + lon;
    }

    @Override
    protected List<MapItem> parse(String body) {
        List<NearestBusStop> stops = new Gson().fromJson(body, new TypeToken<ArrayList<NearestBusStop>>() {
        }.getType());
        List<MapItem> markers = new ArrayList<>();
        if (stops == null) {
            return markers;
        }
        int index = 0;
        for (NearestBusStop stop : stops) {
            if (stop.getBusStop() != null && stop.getDistance() <= radius) {
                String name = stop.getBusStop().getName();
                markers.add(new StopMarker(index, name,
                        stop.getBusStop().getLatitude(), stop.getBusStop().getLongitude(), altitude,
                        Color.BLUE, StopMarker.createIcon(resources, name, Color.BLUE)));
            }
            index++;
        }
        return markers;
    }
}
