/*
 * Wraps one Device as the batteryDevice value of toolbox custom attributes, built by Jackson
 * through the annotated constructor.
 */
package com.telsatix.ble;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.telsatix.ble.device.Device;
import com.quarirex.toolbox.BaseToolboxCustomAttrs;

public class ToolConnectCustomAttrs extends BaseToolboxCustomAttrs {
    /**
     * Id.CLASS makes Jackson store the concrete class name with the device and use it when
     * reading, so Device subtypes come back as their own subtype.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
    public final Device batteryDevice;

    @JsonCreator
    public ToolConnectCustomAttrs(@JsonProperty("batteryDevice") Device device) {
        super();
        this.batteryDevice = device;
    }

    public Device getBatteryDevice() {
        return batteryDevice;
    }
}
