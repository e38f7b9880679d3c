/*
 * A tool device that stands for a tracking tag. fromDevice copies a plain device's fields into a
 * new TagDevice. applyAdvertisement copies a tag advertisement's state flags, charge, temperature
 * and usage onto the device and records the signal strength. After that, listeners are told once.
 */
package unnamed;

import com.telsatix.ble.advertisement.TagAdvertisement;
import com.telsatix.ble.device.Device;

/**
 * A tracking tag fitted to a tool.
 */
public class TagDevice extends ToolDevice {

    public interface TagDeviceListener {
        void onDeviceChanged(TagDevice device);
    }

    public static TagDevice fromDevice(Device device) {
        return copyFields(device, new TagDevice());
    }

    public void setDeviceListener(TagDeviceListener listener) {
        // Wrapped so the listener receives this TagDevice rather than the base device argument.
        super.setDeviceListener(device -> listener.onDeviceChanged(this));
    }

    public void setTagMode(boolean tagMode) {
        this.mode = tagMode;
    }

    public void applyAdvertisement(TagAdvertisement advertisement) {
        setEnabled(advertisement.isEnabled());
        setLoaned(advertisement.isLoaned());
        charging = advertisement.isCharging();
        tethered = advertisement.isTethered();
        socPressed = advertisement.isSOCPushed();
        chargePercentage = advertisement.getStateOfChargePercentage();
        temperature = advertisement.getTemperature();
        useAge = advertisement.getUsage();
        seen(advertisement.getRssi());
        // Called last, so listeners see every field of this advertisement already updated.
        notifyChanged();
    }
}
