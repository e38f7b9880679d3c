package com.telsatix.ble.device;

import com.telsatix.ble.advertisement.Advertisement;

/**
 * Functional interface for handling scan events
 *
 */

public interface DeviceScanListener {

    /**
     * Handle any logic related to when a commissioned device is found while scanning.
     *
     * @param macAddress mac address of device that was associated with advertisement
     * @param advertisement advertisement of device that was found
     */
    void onCommissionedDeviceFound( String macAddress, Advertisement advertisement );

    /**
     * Uncommissioned counterpart of onCommissionedDeviceFound, taking the same mac address and
     * advertisement arguments.
     */
    void onUncommissionedDeviceFound( String macAddress, Advertisement advertisement );

    /**
     * Only a mac address is passed here, with no advertisement.
     */
    void notifyAntitheftToolIsUnSold( String macAddress );

    /**
     * Handle any logic related to when a device is disconnected.
     *
     * @param macAddress mac address of the device that disconnected.
     */
    void onDeviceDisconnected( String macAddress );

    /**
     *  Handle any logic related to when a device is connected and discovered
     * @param macAddress mac address of the device that was connected and discovered
     */
    void onDeviceConnectedAndDiscovered( String macAddress );

    /**
     * Only the mac address is passed here, with no new type value.
     */
    void onUpdateDeviceType( String macAddress );

}
