/*
 * Stand-in for CameraUpdate of the Google Maps SDK for Android (play-services-maps), which no
 * registry here serves: a change of the camera's target and zoom, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    interface Change {
        void apply(GoogleMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
