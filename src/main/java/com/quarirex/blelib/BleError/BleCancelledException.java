package com.quarirex.blelib.BleError;

/**
 * The task was stopped, timed out or never started.
 */
public class BleCancelledException extends BleError {
    public BleCancelledException(String message) {
        super(message);
    }
}
