package com.telsatix.ble.device;

import unnamed.BleGattCharacteristic;

public interface DeviceUpdateListener<T extends Device>
{
    /**
     * Receives the updated device as the concrete type T.
     */
    void onDeviceUpdated( T paramDevice );

    /**
     * Receives each characteristic value read from the device, before the device is updated from it.
     */
    default void onDeviceCharacteristicRead( T paramDevice, BleGattCharacteristic paramCharacteristic ) { }
}
