/*
 * Reacts to the end of a BLE operation on one device address. It writes a connection-timeout
 * parameter, and on success it restarts an uncommissioned scan and saves the device.
 */
package unnamed;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.operation.Operation;

public class DeviceOperationListener extends Operation.SimpleListener {
    public final String address;
    public final BleServiceConnector parent;

    public DeviceOperationListener(BleServiceConnector parent, String address) {
        this.parent = parent;
        this.address = address;
    }

    @Override
    public void onComplete(Operation operation, boolean success) {
        // This write runs on every completion, successful or not, before the success check.
        this.parent.bleService.requestWrite(this.address, BLEParameters.AREA_LIGHT_CONNECTION_TIMEOUT, new byte[]{-112, 95, 1, 0});
        Device device = operation.getDevice();
        if (success && device != null) {
            this.parent.bleService.requestUncommissionedScan();
            // This cast assumes the operation's device is a DrillDevice. Any other type
            // throws ClassCastException.
            DrillDevice drillDevice = (DrillDevice) device;
            // The connector's static getDeviceRepository gives the repository that stores the
            // updated device.
            BleServiceConnector.getDeviceRepository(this.parent).updateDevice(drillDevice);
        }
    }
}
