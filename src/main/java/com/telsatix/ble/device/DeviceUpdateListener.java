package com.telsatix.ble.device;

public interface DeviceUpdateListener<T extends Device>
{
    /**
     * Receives the updated device as the concrete type T.
     */
    void onDeviceUpdated( T paramDevice );
}
