/*
 * Tracks the phone's position through the system LocationManager, registering itself as the
 * listener so each delivered fix replaces the cached location. startLocationUpdates has to run
 * after the permission is granted, and onPermissionsGranted only calls it. It registers with
 * whichever of the GPS and network providers are enabled at that moment. Until a fix arrives,
 * getLocation fills the cache from the newest last-known location of the enabled providers, and
 * the latitude and longitude getters report 0 when there is none.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The phone's position from the LocationManager: the latest fix of the GPS or network provider.
 * Updates start once the location permission is granted; before any fix the last known location
 * is used, and 0 when there is none.
 */
public class LocationProvider implements LocationListener {
    /**
     * Minimum time and distance between updates, passed to requestLocationUpdates for each
     * registered provider.
     */
    public static final long MIN_TIME_MS = 60_000L;
    public static final float MIN_DISTANCE_M = 10f;

    public final Context context;
    public final LocationManager locationManager;
    public Location location;

    public LocationProvider(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Either fine or coarse location counts as granted.
     */
    public boolean hasPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void startLocationUpdates() {
        // Without the service or a permission nothing is registered, so a later call, such as the
        // one from onPermissionsGranted, is needed to start updates.
        if (locationManager == null || !hasPermission()) {
            return;
        }
        try {
            // Both providers may be registered, so fixes from either overwrite the cache in
            // arrival order. A provider switched on later is only picked up when this runs again,
            // since onProviderEnabled does nothing.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Callbacks arrive on the main looper, so onLocationChanged writes the field
                    // on the main thread.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from the system is logged, not thrown, and updates stay off.
            AppLog.e("LocationProvider", "location updates refused", e);
        }
    }

    public void onPermissionsGranted() {
        startLocationUpdates();
    }

    public Location getLocation() {
        // Last-known values are read only while nothing is cached; once a fix is held, it is
        // returned as is.
        if (location == null && locationManager != null && hasPermission()) {
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    // The newest fix wins: with a GPS fix at time 1000 and a network fix at 2000,
                    // the network one is kept.
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
            } catch (SecurityException e) {
                AppLog.e("LocationProvider", "last location refused", e);
            }
        }
        return location;
    }

    public double getLatitude() {
        Location current = getLocation();
        // 0 means both "no location" and a true zero coordinate, so callers cannot tell them
        // apart.
        return current == null ? 0 : current.getLatitude();
    }

    public double getLongitude() {
        Location current = getLocation();
        return current == null ? 0 : current.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
