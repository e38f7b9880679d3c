package com.quarirex.blelib.BleError;

/**
 * Base of every error the BLE library reports through its futures.
 */
public class BleError extends Exception {
    public BleError(String message) {
        super(message);
    }

    public BleError(String message, Throwable cause) {
        super(message, cause);
    }
}
