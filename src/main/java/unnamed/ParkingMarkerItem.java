/*
 * Adapts a parking point to the map clustering library: position comes from the point's latitude
 * and longitude, the title from its name, and the type label is kept so ParkingMarkerRenderer can
 * pick the pin icon.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.ralvanex.mobiett.models.newmodels.ParkingPointsData;
import com.google.maps.android.clustering.ClusterItem;

public class ParkingMarkerItem implements ClusterItem {
    private LatLng position;
    private String name;
    private String snippet;

    private String type;

    ParkingMarkerItem(ParkingPointsData data) {
        position = new LatLng(data.getLatitude(), data.getLongitude());
        name = data.getName();
        type = data.getType();
    }

    @Override public LatLng getPosition() {
        return position;
    }

    @Override public String getTitle() {
        return name;
    }

    @Override public String getSnippet() {
        return snippet;
    }

    public String getType() { return type; }
}
