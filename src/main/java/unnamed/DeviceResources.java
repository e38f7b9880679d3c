/*
 * Picks drawables for tool families from a model id using the BLEParameters model checks. It also
 * maps a device type text to the type name used for analytics.
 */
package unnamed;

import android.widget.ImageView;

import com.telsatix.ble.BLEParameters;
import com.telsatix.toolconnect.R;

/**
 * Large icons of the tool families, shown in the last-known-location screen.
 */
public final class DeviceResources {

    private DeviceResources() {
    }

    public static int getImpactIcon(int modelId) {
        return BLEParameters.isHoneyBadger(modelId) ? R.drawable.ic_impact_drill : R.drawable.ic_impact_pti;
    }

    public static int getDrillIcon(int modelId) {
        return R.drawable.ic_drill;
    }

    public static int getDeviceIcon(int modelId) {
        // The checks run in order, so a model that matches several gets the first icon; a model
        // matching none gets the generic tool icon.
        if (BLEParameters.isBattery(modelId)) {
            return R.drawable.ic_battery;
        } else if (BLEParameters.isHTLight(modelId)) {
            return R.drawable.ic_lights;
        } else if (BLEParameters.isLdm99(modelId)) {
            return R.drawable.ic_devicemapldm6210;
        }
        return R.drawable.ic_tool;
    }

    public static void setBatteryImage(ImageView imageView, int modelId) {
        imageView.setImageResource(R.drawable.ic_battery);
    }

    /**
     * The analytics type of a device from its device type text ("DCB", "DCL", "LDM", ...).
     */
    public static String getDeviceTypeName(String deviceType) {
        // Substrings are tested in order, so "DCL040" passes the "DCB" and "DCE" tests and yields
        // "led_light". A text holding both "DCB" and "DCL" yields "battery". Null or unmatched
        // text yields "unknown".
        if (deviceType == null) {
            return "unknown";
        } else if (deviceType.contains("DCB")) {
            return "battery";
        } else if (deviceType.contains("DCE")) {
            return "tag";
        } else if (deviceType.contains("DCL")) {
            return "led_light";
        } else if (deviceType.contains("Light")) {
            return "ht_light";
        } else if (deviceType.contains("LDM")) {
            return "ldm";
        } else if (deviceType.contains("ROT")) {
            return "rotary";
        } else if (deviceType.contains("CONNECTOR")) {
            return "connector";
        } else if (deviceType.contains("IMPACT")) {
            return "impact";
        } else if (BLEParameters.isDrill(deviceType)) {
            return "drill";
        }
        return "unknown";
    }
}
