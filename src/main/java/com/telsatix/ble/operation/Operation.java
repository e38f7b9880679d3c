package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.device.Device;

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

    interface Listener {
        void onStart(Operation operation);
        void onComplete(Operation operation, boolean wasSuccessful);
    }

    Device getDevice();
    void onFinish(boolean wasSuccessful);
    void onStart(String macAddress);
    boolean onWrite(String macAddress, BluetoothGattCharacteristic characteristic);
    boolean onRead(String macAddress, BluetoothGattCharacteristic characteristic);
    void setListener(Operation.Listener listener);
}
