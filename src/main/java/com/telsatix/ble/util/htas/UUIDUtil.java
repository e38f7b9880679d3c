/*
 * Loads the peripheral table from a JSON asset on first request, caches it in one static field,
 * and answers lookups keyed by the product type index string. getPeripherals is synchronized, so
 * callers racing on the first request parse the asset only once. A read or parse failure is
 * rethrown unchecked and leaves the cache null, so the next call tries again. Peripherals indexes
 * the array's entries by their "pti" value and serves both lookups from that map.
 */
package com.telsatix.ble.util.htas;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The laser distance meters' GATT layout by product type index (decimal), read once from the
 * asset PERIPHERALS_ASSET: primary service, advertised name and distance characteristic.
 */
public class UUIDUtil {
    public static final String PERIPHERALS_ASSET = "ldm_peripherals.json";

    private static Peripherals peripherals;

    public static synchronized Peripherals getPeripherals(Context context) {
        if (peripherals == null) {
            try (InputStream in = context.getAssets().open(PERIPHERALS_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Copies the whole asset into memory in 1 KB chunks. The text is decoded as UTF-8
                // only once all bytes are in, so a multi-byte character split across two chunks
                // stays whole.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                peripherals = new Peripherals(new JSONObject(out.toString("UTF-8")).getJSONArray("peripherals"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read " + PERIPHERALS_ASSET, e);
            }
        }
        return peripherals;
    }

    public static class Peripherals {
        private final Map<String, JSONObject> byPti = new HashMap<>();

        Peripherals(JSONArray table) throws JSONException {
            for (int i = 0; i < table.length(); i++) {
                JSONObject peripheral = table.getJSONObject(i);
                // Entries that share a pti overwrite each other, so the last one in the array
                // wins. An entry without pti throws JSONException, which getPeripherals turns into
                // IllegalStateException.
                byPti.put(peripheral.getString("pti"), peripheral);
            }
        }

        /**
         * "serviceUUID@advName", or "" for an unknown PTI.
         */
        public String getLDMPrimaryServiceNameFromPTI(String ptiDec) {
            JSONObject peripheral = byPti.get(ptiDec);
            return peripheral == null ? "" : peripheral.optString("service") + "@" + peripheral.optString("name");
        }

        /**
         * The distance characteristic's UUID, or null when the PTI or its primary service is unknown.
         */
        public String getDeviceDistanceCharacteristic(String ptiDec, String primaryService) {
            JSONObject peripheral = byPti.get(ptiDec);
            // The service comparison ignores case, so an upper-case UUID string matches a
            // lower-case one in the table. A null primaryService never matches and gives null.
            if (peripheral == null || !peripheral.optString("service").equalsIgnoreCase(primaryService)) {
                return null;
            }
            return peripheral.optString("distance");
        }
    }
}
