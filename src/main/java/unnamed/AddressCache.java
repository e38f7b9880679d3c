package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.Locale;

/**
 * Addresses found for tool locations, kept on the phone so a place is looked up once. Locations
 * within about 10 m (4 decimals of a degree) share an address.
 */
public class AddressCache {
    public static final String PREFS_NAME = "com.telsatix.toolconnect.ADDRESS_CACHE";

    public final SharedPreferences prefs;

    public AddressCache(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String key(Location location) {
        return String.format(Locale.US, "%.4f,%.4f", location.getLatitude(), location.getLongitude());
    }

    /** The address stored for the location, null when there is none. */
    public String getAddress(Location location) {
        return prefs.getString(key(location), null);
    }

    public void saveAddress(Location location, String address) {
        prefs.edit().putString(key(location), address).apply();
    }

    public void putAddress(Location location, String address) {
        saveAddress(location, address);
    }
}
