/*
 * Stand-in for ClusterItem of the Maps SDK for Android Utility Library (android-maps-utils),
 * which no registry here serves: one item placed on the map by a ClusterManager.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
