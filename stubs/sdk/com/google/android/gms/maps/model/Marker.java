/*
 * Stand-in for Marker of the Google Maps SDK for Android (play-services-maps), which no registry
 * here serves. Written from its callers: the last-known-location map moves its tool marker and
 * opens and closes its info window; the clusters read position, title and snippet.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a map. Its info window is built by the map's info window adapter when shown.
 */
public final class Marker {

    /**
     * The map that holds the marker: it draws the info window and forgets removed markers.
     */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        void remove(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private final String title;
    private final String snippet;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
