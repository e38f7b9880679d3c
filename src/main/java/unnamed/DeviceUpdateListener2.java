/*
 * Handles the end of a device update operation. Only when the operation succeeded and carried a
 * device does it mark the device updated and no longer updating. It then saves the device through
 * the host's repository, notifies the host and the device listener, sends the feedback broadcast,
 * and clears element 0 of the shared completion flag array. On failure nothing changes and the
 * flag keeps its value.
 */
package unnamed;

import com.telsatix.ble.operation.Operation;

public class DeviceUpdateListener2 extends Operation.SimpleListener{

    public final BleServiceConnector host;
    /**
     * A one-element array is used as a mutable holder, so the code that created this listener sees
     * the cleared flag.
     */
    public final boolean[] completionFlag;

    public DeviceUpdateListener2(final BleServiceConnector host, final boolean[] completionFlag) {
        this.host = host;
        this.completionFlag = completionFlag;
    }

        @Override
        public void onComplete(final Operation operation, final boolean success) {
            final ToolDevice device = (ToolDevice) operation.getDevice();
            if (success && device != null) {
                device.setUpdated(true);
                device.setUpdating(false);

                final DeviceRepository deviceRepository = BleServiceConnector.getDeviceRepository(host);
                deviceRepository.updateDevice(device);
                host.notifyDeviceUpdated(device);

                final ToolDevice.DeviceListener listener = BleServiceConnector.getDeviceListener(host);
                listener.onDeviceChanged(device);
                host.sendFeedbackBroadcast();
                completionFlag[0] = false;
            }
        }
}
