package com.quarirex.blelib.BleError;

/**
 * GATT status 3: the attribute may not be written.
 */
public class BleWriteNotPermitted extends BleError {
    public BleWriteNotPermitted(String message) {
        super(message);
    }
}
