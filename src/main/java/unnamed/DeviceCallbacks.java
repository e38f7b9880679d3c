/*
 * Ties DrillDevice listener callbacks to their owning BleServiceConnector and declares no methods
 * itself.
 */
package unnamed;

public class DeviceCallbacks implements DrillDevice.DrillDeviceListener {
    public final BleServiceConnector parent;

    public DeviceCallbacks(BleServiceConnector parent) {
        this.parent = parent;
    }
}
