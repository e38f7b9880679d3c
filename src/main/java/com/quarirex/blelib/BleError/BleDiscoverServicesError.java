/*
 * Error subtype for service discovery failures that holds only a message and passes it to
 * BleError.
 */
package com.quarirex.blelib.BleError;

public class BleDiscoverServicesError extends BleError {
    public BleDiscoverServicesError(String message) {
        super(message);
    }
}
