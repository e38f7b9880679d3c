/*
 * Stand-in for Cluster of the Maps SDK for Android Utility Library (android-maps-utils), which no
 * registry here serves: items that share one marker.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
