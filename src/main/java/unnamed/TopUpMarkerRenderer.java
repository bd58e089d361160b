package unnamed;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvanex.mobiett.R;

public class TopUpMarkerRenderer extends ClusterRenderer<TopUpMarkerItem> {

  public TopUpMarkerRenderer(Context context, GoogleMap map, ClusterManager<TopUpMarkerItem> clusterManager) {
    super(context, map, clusterManager);
  }

  /**
   * Every top-up point uses the same card-station icon. The title comes from the item, which holds
   * the address.
   */
  @Override protected void applyMarkerOptions(TopUpMarkerItem item, MarkerOptions markerOptions) {
    markerOptions.position(item.getPosition());
    markerOptions.a(item.getTitle());
      markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_cardstation));

  }
}
