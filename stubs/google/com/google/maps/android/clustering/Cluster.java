// Stand-in for com.google.maps.android.clustering.Cluster (android-maps-utils): a group of items
// that ClusterManager hands to its ClusterRenderer.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();
}
