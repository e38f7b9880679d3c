/*
 * Stand-in for MarkerManager of the Maps SDK for Android Utility Library (android-maps-utils),
 * which no registry here serves. Written from its callers: the tool list map gives each of the
 * clusters' marker collections an info window adapter, and the map asks this manager, which
 * passes the question on to the collection that holds the marker.
 */
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerManager implements GoogleMap.InfoWindowAdapter {
    private final GoogleMap map;
    private final Map<Marker, Collection> owners = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Collection collection = owners.get(marker);
        if (collection != null && collection.infoWindowAdapter != null) {
            return collection.infoWindowAdapter.getInfoWindow(marker);
        }
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        Collection collection = owners.get(marker);
        if (collection != null && collection.infoWindowAdapter != null) {
            return collection.infoWindowAdapter.getInfoContents(marker);
        }
        return null;
    }

    /**
     * A group of markers on the map with an info window adapter of its own.
     */
    public class Collection {
        private final List<Marker> markers = new ArrayList<>();
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            owners.put(marker, this);
            return marker;
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
                owners.remove(marker);
            }
            markers.clear();
        }

        public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }
    }
}
