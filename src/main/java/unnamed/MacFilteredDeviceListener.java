/*
 * Replaces the holder's current device with an incoming update only when the holder already has a
 * device and both report an equal MAC address. Updates for other devices, or arriving while no
 * device is held, are ignored.
 */
package unnamed;

import com.telsatix.ble.device.DeviceUpdateListener;

public class MacFilteredDeviceListener implements DeviceUpdateListener<ToolDevice> {
    public final DeviceHolder deviceHolder;

    public MacFilteredDeviceListener(DeviceHolder mainActivity) {
        this.deviceHolder = mainActivity;
    }

    @Override
    public void onDeviceUpdated(ToolDevice toolDevice) {
        if (DeviceHolder.getDevice(this.deviceHolder) != null && toolDevice.getMacAddress().equals(DeviceHolder.getDevice(this.deviceHolder).getMacAddress())) {
            DeviceHolder.setDevice(this.deviceHolder, toolDevice);
        }
    }
}
