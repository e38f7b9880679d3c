/*
 * Stand-in for BitmapDescriptorFactory of the Google Maps SDK for Android (play-services-maps),
 * which no registry here serves. Written from its callers: the marker icons of the tool list map
 * (a bitmap) and of the last-known-location map (drawable resources).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
