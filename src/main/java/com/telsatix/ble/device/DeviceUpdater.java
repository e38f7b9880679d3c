package com.telsatix.ble.device;

import com.telsatix.ble.advertisement.Advertisement;

/**
 * Updates a device based on advertisement information
 *
 * @param <D> Device
 * @param <A> Advertisement Type
 */
public interface DeviceUpdater<D extends Device, A extends Advertisement>
{

    /**
     * Decides whether updateDevice should apply this advertisement to this device.
     */
    boolean shouldUpdateDevice( final D paramDevice, final A paramAdvertisement );

    void updateDevice( final D paramDevice, final A paramAdvertisement );

}
