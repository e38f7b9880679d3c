package com.quarirex.blelib.BleError;

/**
 * Connecting or bonding failed, or the link was lost.
 */
public class BleConnectError extends BleError {
    public BleConnectError(String message) {
        super(message);
    }
}
