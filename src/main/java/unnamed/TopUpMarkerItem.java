/*
 * Adapts a top-up point to the clustering library: the position is parsed from its latitude and
 * longitude strings, the address becomes the title and the status becomes the snippet.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.ralvanex.mobiett.models.newmodels.TopUpsData;
import com.google.maps.android.clustering.ClusterItem;

public class TopUpMarkerItem implements ClusterItem {

    private LatLng position;
    private String name;
    private String snippet;


    TopUpMarkerItem(TopUpsData data) {
        // Double.valueOf throws NumberFormatException for non-numeric coordinates, so no item can
        // be built from such a point.
        position = new LatLng(Double.valueOf(data.getLatitude()), Double.valueOf(data.getLongitude()));
        name = data.getAddress();
        snippet = data.getStatus();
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


}
