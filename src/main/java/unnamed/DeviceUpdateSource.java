package unnamed;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;

/**
 * Updates that come from the tools' own answers: a tool whose characteristic was just read is
 * within reach, so it is marked in range (and seen now); when it was out of range before, the
 * change goes out through the update callback to everyone listening for device updates.
 */
public class DeviceUpdateSource implements DeviceUpdateListener<Device> {

    public interface UpdateCallback {
        void onDeviceUpdated(Device device);
    }

    public UpdateCallback updateCallback;

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Override
    public void onDeviceUpdated(Device device) {
        // the updates sent through the callback come back here; there is nothing more to do
    }

    @Override
    public void onDeviceCharacteristicRead(Device device, BleGattCharacteristic characteristic) {
        if (!(device instanceof ToolDevice)) {
            return;
        }
        ToolDevice toolDevice = (ToolDevice) device;
        boolean wasInRange = toolDevice.inRange;
        toolDevice.setInRange(true);
        UpdateCallback callback = updateCallback;
        if (!wasInRange && callback != null) {
            callback.onDeviceUpdated(toolDevice);
        }
    }
}
