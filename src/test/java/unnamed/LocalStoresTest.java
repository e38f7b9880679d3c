/*
 * Checks that the app's local stores keep what the screens write and read. It covers a settings
 * store whose values carry into a fresh instance and feed the unit preferences, and the clean-up
 * of launch and lost-tool records. It also covers an address cache that matches nearby points, and
 * a location provider that only reports the location manager's fixes after permission. Each test
 * builds new store instances on the same Robolectric application, so a value read through a second
 * instance shows it was stored, not merely held in memory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, unit preferences, cached addresses and the phone's position, as the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
    /**
     * Robolectric's application for the running test; every store in these tests is built on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsRoundTripThroughANewInstance() {
        AppSettings settings = new AppSettings(app);
        // Defaults before anything is written: region "NA" and an empty subscribed topic.
        assertEquals("NA", settings.getRegion());
        assertEquals("", settings.getSubscribedTopic());
        settings.setRegionCode("EU");
        settings.setUnitSystem("METRIC");
        settings.setCountryIndex(7);
        settings.setSubscribedTopic("de_android");
        // Free-form entries go through setValue and getValue; a key never written reads back as
        // null.
        settings.setValue("com.telsatix.toolconnect.FEEDBACK_REMINDER", "true");
        // Two addresses added and one removed must leave exactly the second, compared as a set.
        settings.addPendingNameUpdate("AA:01");
        settings.addPendingNameUpdate("AA:02");
        settings.removePendingNameUpdate("AA:01");
        // Read before the second instance exists, so the later equality shows the id is stored and
        // not made anew per instance.
        String deviceId = settings.getDeviceId();

        // A new instance on the same application: every assertion below only passes if the values
        // were persisted.
        AppSettings again = new AppSettings(app);
        assertEquals("EU", again.getRegion());
        assertTrue(again.isCountrySet());
        assertEquals("de_android", again.getSubscribedTopic());
        assertEquals("true", again.getValue("com.telsatix.toolconnect.FEEDBACK_REMINDER"));
        assertNull(again.getValue("com.telsatix.toolconnect.FEEDBACK_TIMESTAMP"));
        assertEquals(Collections.singleton("AA:02"), again.getPendingNameUpdates());
        assertEquals(deviceId, again.getDeviceId());
        // the unit system the country set is the one the measurement screens read
        UnitPreferences units = new UnitPreferences(app);
        // The unit system is compared ignoring case; with "METRIC" set, the unit key is "m".
        assertTrue(AppState.METRIC_UNIT.equalsIgnoreCase(units.getUnitSystem()));
        assertEquals("m", units.getUnitKey());

        // Resetting the country clears the flag and returns the region to "NA". The same
        // UnitPreferences instance then reports "ft", so it reads the stored settings on each call
        // rather than a value it kept.
        again.resetCountry();
        assertFalse(again.isCountrySet());
        assertEquals("NA", again.getRegion());
        assertEquals("ft", units.getUnitKey());
    }

    @Test
    public void aSignedInStartSkipsOnboardingAndSignOutDropsTheUsersData() {
        // A fresh store starts with terms not accepted; after updateLaunchState, both terms and
        // onboarding read as done.
        AppSettings settings = new AppSettings(app);
        assertFalse(settings.isTermsAccepted());
        settings.updateLaunchState();
        assertTrue(settings.isTermsAccepted() && settings.isOnboardingDone());

        settings.addPendingNameUpdate("AA:02");
        // HomeActivity's lost-tool record
        app.getSharedPreferences(AppSettings.LOST_TOOL_PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_LOST_TOOL_MAC, "AA:09").putBoolean(AppSettings.KEY_PENDING_RECOVER, true).apply();
        // Removing a device's settings also drops its pending name update, leaving the set empty.
        settings.removeDeviceSettings("AA:02");
        // clearLostTool with another address leaves the record alone; only the matching "AA:09"
        // clears the pending-recover flag, which then reads false against a default of true.
        settings.clearLostTool("AA:08");
        assertTrue(settings.getPendingNameUpdates().isEmpty());
        assertEquals("AA:09", app.getSharedPreferences(AppSettings.LOST_TOOL_PREFS, Context.MODE_PRIVATE)
                .getString(AppSettings.KEY_LOST_TOOL_MAC, ""));
        settings.clearLostTool("AA:09");
        assertFalse(app.getSharedPreferences(AppSettings.LOST_TOOL_PREFS, Context.MODE_PRIVATE)
                .getBoolean(AppSettings.KEY_PENDING_RECOVER, true));
    }

    @Test
    public void anAddressIsFoundAgainNearbyUntilTheCacheIsCleared() {
        // Written through one cache instance and read through another, so the address must be
        // persisted.
        new AddressCache(app).putAddress(location(51.50001, -0.12001), "1 Main St");
        AddressCache cache = new AddressCache(app);
        // A point 0.00002 degrees north and 0.00003 east of the stored one, a few metres away,
        // still finds the address. One 0.0012 degrees north, about 130 m, does not, so the
        // matching tolerance lies between the two offsets.
        assertEquals("1 Main St", cache.getAddress(location(51.50003, -0.11998)));
        assertNull(cache.getAddress(location(51.5012, -0.12)));
        // Clearing the cache through AppSettings empties the address store too, so even the exact
        // stored point misses afterwards.
        new AppSettings(app).clearCache();
        assertNull(cache.getAddress(location(51.50001, -0.12001)));
    }

    @Test
    public void thePositionComesFromTheLocationManagerOncePermitted() {
        // Built before any permission is granted, so the first reading is the zero default even
        // though a last known GPS fix exists.
        LocationProvider gps = new LocationProvider(app);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(48.1, 11.6));
        assertEquals(0, gps.getLatitude(), 0);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, onPermissionsGranted makes the provider take up the last
        // known fix, 48.1.
        gps.onPermissionsGranted();
        assertEquals(48.1, gps.getLatitude(), 1e-9);
        // The simulated fix is delivered through the main looper, so the looper is idled before
        // latitude and longitude move to 48.2 and 11.7.
        shadowOf(manager).simulateLocation(location(48.2, 11.7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.2, gps.getLatitude(), 1e-9);
        assertEquals(11.7, gps.getLongitude(), 1e-9);
    }

    /**
     * Builds a GPS-provider fix at the given coordinates, stamped with the current time.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
