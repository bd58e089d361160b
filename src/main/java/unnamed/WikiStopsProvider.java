package unnamed;

import android.content.res.Resources;

/**
 * The radar's stops provider: its request is the app server's nearest-stops request for the
 * position; its list is refilled by the radar with the stops it was opened with.
 */
public class WikiStopsProvider extends StopsProvider {

    public WikiStopsProvider(Resources resources) {
    }

    @Override
    public String createRequestUrl(double lat, double lon, double alt, float radius, String locale) {
        return AppConfig.getHost() + "/busstops/nearest?cityId=" + AppPreferences.DEFAULT_CITY_ID
                + "&lat=" + lat + "&lon=" + lon;
    }
}
