/*
 * Stand-in for DefaultClusterRenderer of the Maps SDK for Android Utility Library
 * (android-maps-utils), which no registry here serves. Written from its subclass in the app
 * (ToolClusterRenderer): a cluster of fewer than four items is drawn as one marker per item, in
 * the manager's marker collection; a larger one as one marker titled with its size, in the
 * cluster marker collection.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private static final int MIN_CLUSTER_SIZE = 4;
    private final ClusterManager<T> clusterManager;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        clusterManager.getMarkerCollection().clear();
        clusterManager.getClusterMarkerCollection().clear();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() < MIN_CLUSTER_SIZE) {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition())
                            .title(item.getTitle()).snippet(item.getSnippet());
                    onBeforeClusterItemRendered(item, options);
                    clusterManager.getMarkerCollection().addMarker(options);
                }
            } else {
                clusterManager.getClusterMarkerCollection().addMarker(new MarkerOptions()
                        .position(cluster.getPosition()).title(String.valueOf(cluster.getSize())));
            }
        }
    }

    /**
     * Called for each item before its marker is added; a subclass sets the icon here.
     */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }
}
