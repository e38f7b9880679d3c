/*
 * Passes a device update on to the measurement screen only for a ToolDevice whose MAC address
 * matches AppState.selectedMac, ignoring case. Updates for any other device are dropped.
 */
package unnamed;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Keeps the measurement screen's laser distance meter up to date.
 */
public class DeviceUpdateCallback implements DeviceUpdateListener<Device> {
    public final MeasurementDetailActivity activity;

    public DeviceUpdateCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceUpdated(Device device) {
        // The null check comes first because equalsIgnoreCase is called on the device's address. A
        // null selectedMac makes the comparison false, so nothing is passed on.
        if (device instanceof ToolDevice && device.getMacAddress() != null
                && device.getMacAddress().equalsIgnoreCase(AppState.selectedMac)) {
            MeasurementDetailActivity.accessSetBatteryDevice(activity, (ToolDevice) device);
        }
    }
}
