// Stand-in for com.google.maps.android.clustering.view.ClusterRenderer (android-maps-utils): draws
// what ClusterManager hands it on the map.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {

    /**
     * Draws these clusters in place of the ones drawn before.
     */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /**
     * The renderer is no longer used: removes what it drew.
     */
    void onRemove();
}
