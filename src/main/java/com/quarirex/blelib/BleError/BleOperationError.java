package com.quarirex.blelib.BleError;

/**
 * A GATT operation could not be started or was refused by the stack.
 */
public class BleOperationError extends BleError {
    public BleOperationError(String message) {
        super(message);
    }
}
