package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of radar items: the radar asks it for the request of a position and for the items of
 * that request, then fills the list it gets with the stops it was opened with.
 */
public abstract class StopsProvider {

    /**
     * The request for the items around a position; radius in kilometres, locale as a language
     * code.
     */
    public abstract String createRequestUrl(double lat, double lon, double alt, float radius, String locale);

    /**
     * The items of the request: a new, empty list that the caller may change. Nothing is
     * downloaded; the radar shows only the stops it was handed.
     */
    public List<MapItem> getMarkers(String url) {
        return new ArrayList<>();
    }
}
