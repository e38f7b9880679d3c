/*
 * Converts a numeric gatt status into a BleError that can be used to fail a task's future.
 */
package com.quarirex.blelib;

import android.bluetooth.BluetoothGatt;

import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleError.BleWriteNotPermitted;

public class Util {

    /**
     * Map gatt error status codes to BleError
     */
    public static BleError mapGattError(int status) {
        // Only the write-not-permitted status gets its own subtype. Any other value, for example
        // 5, becomes a plain BleError with the message "Something went wrong - status code 5".
        switch(status) {
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED: return new BleWriteNotPermitted("Attribute write access denied");
            default: return new BleError("Something went wrong - status code " + status);
        }
    }
}
