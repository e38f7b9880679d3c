/*
 * Pairs one gatt handle with the callback manager that receives its events. The read,
 * descriptor-read, subscribe and discovery tasks use it to register a request with the manager and
 * then issue the matching call on the same gatt.
 */
package com.quarirex.blelib;

import android.bluetooth.BluetoothGatt;

/**
 * Helper class containing the gatt and callback manager for a BLE device
 */
public class SBDDeviceCallbackHelper {
    public final SBDBluetoothGattCallbackManager bluetoothGattCallbackManager;
    /**
     * Not final, so it can be replaced after construction; tasks always read it through getGatt.
     */
    public BluetoothGatt gatt;

    public SBDDeviceCallbackHelper(SBDBluetoothGattCallbackManager bluetoothGattCallbackManager, BluetoothGatt gatt) {
        this.bluetoothGattCallbackManager = bluetoothGattCallbackManager;
        this.gatt = gatt;
    }

    public SBDBluetoothGattCallbackManager getBluetoothGattCallbackManager() {
        return bluetoothGattCallbackManager;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }
}
