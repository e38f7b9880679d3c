package com.quarirex.bledevicelib.database;

import com.quarirex.bledevicelib.UserDevice;

import java.io.IOException;

/**
 * Turns the stored custom_attrs JSON of a device back into its custom attributes object.
 */
public interface DeviceAttrDeserializationStrategy {
    void readCustomAttrs(UserDevice device, String customAttrs) throws IOException;
}
