package com.quarirex.blelib.BleError;

/**
 * The device did not answer in time.
 */
public class BleTimeoutError extends BleError {
    public BleTimeoutError(String message) {
        super(message);
    }

    public BleTimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
