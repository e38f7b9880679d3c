/*
 * Stand-in for MapView of the Google Maps SDK for Android (play-services-maps), which no registry
 * here serves. Written from its callers, the tool list map and the last-known-location map: a
 * plain view that hands out its GoogleMap and shows the info window that map builds.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * The callback gets the map on the main thread, after this call returns.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        onCreate(null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    void showInfoWindow(View window) {
        removeAllViews();
        if (window != null) {
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
