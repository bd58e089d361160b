// Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer (android-maps-utils):
// each time the clusters change, an item still shown keeps its marker (and so its info window), as
// in the library; markers of items gone are removed, and each new item gets one marker: MarkerOptions
// at the item's position, passed to onBeforeClusterItemRendered (by default the item's title and
// snippet), then GoogleMap.addMarker.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private final GoogleMap map;
    private final Map<T, Marker> markers = new LinkedHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Map<T, Marker> shown = new LinkedHashMap<>();
        for (Cluster<T> cluster : clusters) {
            for (T item : cluster.getItems()) {
                Marker marker = markers.remove(item);
                if (marker == null) {
                    MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, markerOptions);
                    marker = map.addMarker(markerOptions);
                }
                shown.put(item, marker);
            }
        }
        onRemove();
        markers.putAll(shown);
    }

    @Override
    public void onRemove() {
        for (Marker marker : markers.values()) {
            marker.remove();
        }
        markers.clear();
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle());
        markerOptions.snippet(item.getSnippet());
    }
}
