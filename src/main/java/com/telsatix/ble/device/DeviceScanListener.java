package com.telsatix.ble.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.telsatix.ble.advertisement.Advertisement;

/**
 * Functional interface for handling scan events
 *
 * A lambda receives each new (uncommissioned) device as a ScanResult through onDeviceScanned;
 * the other callbacks do nothing unless overridden.
 */

public interface DeviceScanListener {

    /**
     * A device found while scanning for new devices, with its advertisement.
     */
    void onDeviceScanned( ScanResult scanResult );

    final class ScanResult {
        public final BluetoothDevice device;
        public final Advertisement advertisement;

        public ScanResult( BluetoothDevice device, Advertisement advertisement ) {
            this.device = device;
            this.advertisement = advertisement;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public Advertisement getAdvertisement() {
            return advertisement;
        }
    }

    /**
     * Handle any logic related to when a commissioned device is found while scanning.
     *
     * @param macAddress mac address of device that was associated with advertisement
     * @param advertisement advertisement of device that was found
     */
    default void onCommissionedDeviceFound( String macAddress, Advertisement advertisement ) { }

    /**
     * Uncommissioned counterpart of onCommissionedDeviceFound, taking the same mac address and
     * advertisement arguments.
     */
    default void onUncommissionedDeviceFound( String macAddress, Advertisement advertisement ) {
        onDeviceScanned( new ScanResult( BluetoothAdapter.getDefaultAdapter().getRemoteDevice( macAddress ), advertisement ) );
    }

    /**
     * Only a mac address is passed here, with no advertisement.
     */
    default void notifyAntitheftToolIsUnSold( String macAddress ) { }

    /**
     * Handle any logic related to when a device is disconnected.
     *
     * @param macAddress mac address of the device that disconnected.
     */
    default void onDeviceDisconnected( String macAddress ) { }

    /**
     *  Handle any logic related to when a device is connected and discovered
     * @param macAddress mac address of the device that was connected and discovered
     */
    default void onDeviceConnectedAndDiscovered( String macAddress ) { }

    /**
     * Only the mac address is passed here, with no new type value.
     */
    default void onUpdateDeviceType( String macAddress ) { }

}
