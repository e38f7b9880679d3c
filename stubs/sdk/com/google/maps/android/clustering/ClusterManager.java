/*
 * Stand-in for ClusterManager of the Maps SDK for Android Utility Library (android-maps-utils),
 * which no registry here serves. Written from its caller, the tool list map: it keeps the items,
 * groups those at the same position into one cluster whenever the camera comes to rest, and has
 * its renderer draw them into two marker collections (items, clusters).
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
        clusterMarkers = markerManager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Groups the items by position, in the order they were added, and redraws them.
     */
    public void cluster() {
        Map<LatLng, StaticCluster<T>> byPosition = new LinkedHashMap<>();
        for (T item : items) {
            StaticCluster<T> cluster = byPosition.get(item.getPosition());
            if (cluster == null) {
                cluster = new StaticCluster<>(item.getPosition());
                byPosition.put(item.getPosition(), cluster);
            }
            cluster.items.add(item);
        }
        renderer.onClustersChanged(new LinkedHashSet<>(byPosition.values()));
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    /**
     * Leaves the marker to the map, which then shows its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
