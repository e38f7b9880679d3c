/*
 * A tool device for a connector. It is built by copying a generic BLE Device's fields, and each
 * connector advertisement refreshes it.
 */
package unnamed;

import com.telsatix.ble.advertisement.ConnectorAdvertisement;
import com.telsatix.ble.device.Device;

/**
 * A connector that links a corded or older tool to the app.
 */
public class ConnectorDevice extends ToolDevice {

    public interface ConnectorDeviceListener {
        void onDeviceChanged(ConnectorDevice device);
    }

    public static ConnectorDevice fromDevice(Device device) {
        return copyFields(device, new ConnectorDevice());
    }

    public void setDeviceListener(ConnectorDeviceListener listener) {
        // The base listener's argument is dropped, so listeners receive this ConnectorDevice
        // instead.
        super.setDeviceListener(device -> listener.onDeviceChanged(this));
    }

    public void setConnectorMode(boolean connectorMode) {
        this.mode = connectorMode;
    }

    public void applyAdvertisement(ConnectorAdvertisement advertisement) {
        setEnabled(advertisement.isEnabled());
        setLoaned(advertisement.isLent());
        tethered = advertisement.isTethered();
        socPressed = advertisement.isSOCPushed();
        seen(advertisement.getRssi());
        // Listeners are notified only after every value from the advertisement has been stored.
        notifyChanged();
    }
}
