package com.telsatix.ble.device;

import java.util.List;

/**
 * Object that handles persisting and retrieving device information
 * @param <T> device type
 */
public interface DeviceStore<T extends Device>
{

    List<T> getDevices();

    /**
     * Lookup and removal are keyed by mac address, while add and update take the whole device.
     */
    T getDevice( String deviceMacAddress );

    List<T> getDevicesForUser( String paramUserId );

    void addDevice( T paramDevice );

    void updateDevice( T paramDevice );

    void removeDevice( String deviceMacAddress );

    void removeAllDevice();

    void loadDevices();
}
