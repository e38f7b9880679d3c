/*
 * Callback that reports whether an operation finished successfully.
 */
package com.telsatix.ble.operation;

public interface ThingResponse {
    void onOperationFinished(boolean isSuccess);
}
