/*
 * Draws every unclustered top-up marker at the item's position, with its address as the title and
 * one card-station icon whatever the point's status.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvanex.mobiett.R;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class TopUpMarkerRenderer extends DefaultClusterRenderer<TopUpMarkerItem> {

  public TopUpMarkerRenderer(Context context, GoogleMap map, ClusterManager<TopUpMarkerItem> clusterManager) {
    super(context, map, clusterManager);
  }

  @Override protected void onBeforeClusterItemRendered(TopUpMarkerItem item, MarkerOptions markerOptions) {
    markerOptions.position(item.getPosition());
    markerOptions.title(item.getTitle());
      markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_cardstation));

  }
}
