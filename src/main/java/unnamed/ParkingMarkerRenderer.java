/*
 * Draws each unclustered parking marker with the item's position and title, and picks its icon
 * from the item's type label.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvanex.mobiett.R;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class ParkingMarkerRenderer extends DefaultClusterRenderer<ParkingMarkerItem> {

  public ParkingMarkerRenderer(Context context, GoogleMap map, ClusterManager<ParkingMarkerItem> clusterManager) {
    super(context, map, clusterManager);
  }

  @Override protected void onBeforeClusterItemRendered(ParkingMarkerItem item, MarkerOptions markerOptions) {
    markerOptions.position(item.getPosition());
    markerOptions.title(item.getTitle());
    // An exact match on the bicycle label selects the bicycle pin, and every other type gets the
    // parking pin; the type must be non-null or equals throws.
    if (item.getType().equals("BİSİKLET"))
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bisiklet_pin));
    else
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.park_icon));
  }
}
