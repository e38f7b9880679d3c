package com.telsatix.ble;

import com.telsatix.ble.device.Device;
import com.quarirex.toolbox.BaseToolboxCustomAttrs;

/**
 * Holds the Device given to the constructor; a null is stored as is.
 */
public class ToolConnectCustomAttrs extends BaseToolboxCustomAttrs {
    public final Device batteryDevice;

    public ToolConnectCustomAttrs(Device device) {
        super();
        this.batteryDevice = device;
    }

    public Device getBatteryDevice() {
        return batteryDevice;
    }
}
