package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.device.Device;

import java.util.UUID;

/**
 * One BLE task driven by OperationRunner. When onWrite or onRead returns true, the task is
 * complete and the runner finishes it successfully.
 */
public interface Operation {

    static class SimpleListener implements Operation.Listener {

        @Override
        public void onComplete(Operation operation, boolean wasSuccessful) { }

        @Override
        public void onStart(Operation operation) { }
    }

    /**
     * Listeners override either the pair that names the operation or the short pair with
     * onFailure; the defaults route the first pair to the second.
     */
    interface Listener {
        default void onStart(Operation operation) { onStart(); }
        default void onComplete(Operation operation, boolean wasSuccessful) { onComplete(wasSuccessful); }
        default void onStart() { }
        default void onComplete(boolean wasSuccessful) { }
        default void onFailure(int failureReason) { }
    }

    Device getDevice();
    default void onFinish(boolean wasSuccessful) { }
    void onStart(String macAddress);
    default boolean onWrite(String macAddress, BluetoothGattCharacteristic characteristic) {
        return processResponse(macAddress, characteristic.getUuid(), characteristic.getValue());
    }
    default boolean onRead(String macAddress, BluetoothGattCharacteristic characteristic) {
        return processResponse(macAddress, characteristic.getUuid(), characteristic.getValue());
    }
    default void setListener(Operation.Listener listener) { }

    /**
     * Written and read values both reach this unless onWrite and onRead are overridden; true
     * completes the task.
     */
    default boolean processResponse(String macAddress, UUID characteristicUuid, byte[] value) { return false; }
}
