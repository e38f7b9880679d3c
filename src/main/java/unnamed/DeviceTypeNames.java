package unnamed;

import android.Manifest;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.telsatix.ble.BLEParameters;
import com.telsatix.toolconnect.R;

/**
 * Names, icons and analytics types of the tool families, looked up by the model id (product type
 * index) that BLEParameters sorts into families.
 */
public final class DeviceTypeNames {
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Scanning for a new tool needs location, and from Android 12 on the Bluetooth scan and
     * connect permissions too.
     */
    public static final String[] requiredPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : LOCATION_PERMISSIONS;

    /**
     * Scale of the user's marker bitmap on the tool map.
     */
    public static final double MARKER_SCALE = 0.5;

    private DeviceTypeNames() {
    }

    /**
     * The type reported with analytics events: "battery", "drill", "impact", "impact_wrench",
     * "connector", "tag", "led_light", "ht_light", "ldm", "rotary" or "unknown".
     */
    public static String getDeviceType(int modelId) {
        if (BLEParameters.isBattery(modelId)) {
            return "battery";
        } else if (BLEParameters.isHoneyBadger(modelId)) {
            return "impact_wrench";
        } else if (BLEParameters.isImpactPTI(modelId)) {
            return "impact";
        } else if (BLEParameters.isDrillImpact2(modelId)) {
            return "drill";
        } else if (BLEParameters.isConnectorPTI(modelId)) {
            return "connector";
        } else if (BLEParameters.isTag(modelId)) {
            return "tag";
        } else if (BLEParameters.isLight(modelId)) {
            return "led_light";
        } else if (BLEParameters.isHTLight(modelId)) {
            return "ht_light";
        } else if (BLEParameters.isLdm99(modelId)) {
            return "ldm";
        } else if (BLEParameters.isRotaryLaser(modelId)) {
            return "rotary";
        }
        return "unknown";
    }

    public static String getDeviceTypeName(int productTypeIndex) {
        return getDeviceType(productTypeIndex);
    }

    public static String forProductType(int productTypeIndex) {
        return getDeviceType(productTypeIndex);
    }

    public static int getDrillNameRes(int modelId) {
        return BLEParameters.isImpactPTI(modelId) ? getImpactNameRes(modelId) : R.string.drill;
    }

    public static int getImpactNameRes(int modelId) {
        return BLEParameters.isHoneyBadger(modelId) ? R.string.honey_badger : R.string.impact_driver;
    }

    public static int getBatteryNameRes(int modelId) {
        return R.string.battery;
    }

    /**
     * Icon of a drill or impact tool that has no icon of its own.
     */
    public static int getToolIconRes(int modelId) {
        if (BLEParameters.isImpactPTI(modelId)) {
            return R.drawable.ic_impact_pti;
        } else if (BLEParameters.isDrillImpact2(modelId)) {
            return R.drawable.ic_drill;
        }
        return R.drawable.ic_tool;
    }

    public static void setToolIcon(ImageView imageView, int modelId) {
        if (BLEParameters.isBattery(modelId)) {
            imageView.setImageResource(R.drawable.ic_battery);
        } else {
            imageView.setImageResource(getToolIconRes(modelId));
        }
    }

    /**
     * Shows the icon in the app's primary colour.
     */
    public static void tintIcon(ImageView imageView, int iconResId) {
        imageView.setImageResource(iconResId);
        imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.colorPrimaryDark));
    }
}
