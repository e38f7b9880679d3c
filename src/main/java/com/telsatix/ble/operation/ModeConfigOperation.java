/*
 * Reports a mode-configuration result; the one-argument form passes a null value.
 */
package com.telsatix.ble.operation;

public interface ModeConfigOperation {
    void onOperationFinished(boolean complete, byte[] value);

    default void onOperationFinished(boolean complete) {
        onOperationFinished(complete, null);
    }
}
