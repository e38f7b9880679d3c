/*
 * Stand-in for CameraUpdateFactory of the Google Maps SDK for Android (play-services-maps), which
 * no registry here serves. Written from its callers: the tool list map and the last-known-location
 * map center, zoom and fit the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> {
            map.target = latLng;
            map.zoom = zoom;
        });
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(map -> map.zoom = Math.min(GoogleMap.MAX_ZOOM, map.zoom + 1));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> map.zoom = zoom);
    }

    /**
     * Centers the box and zooms so that its wider side fits a 256 px world tile doubled per zoom
     * step; padding is the margin in pixels kept around it.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            map.target = bounds.getCenter();
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            int size = Math.max(1, map.viewSize - 2 * padding);
            if (span <= 0) {
                map.zoom = GoogleMap.MAX_ZOOM;
            } else {
                double zoom = Math.log(360.0 * size / (256.0 * span)) / Math.log(2);
                map.zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
            }
        });
    }
}
