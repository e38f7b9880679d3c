/*
 * Stand-in for MapsInitializer of the Google Maps SDK for Android (play-services-maps), which no
 * registry here serves. The stand-in map needs no services, so initializing always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Returns 0, the services' SUCCESS code.
     */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
