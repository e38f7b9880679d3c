package com.telsatix.ble.device;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Map;
import java.util.UUID;

import unnamed.BleGattCharacteristic;

/**
 * Function interface for handling results of characteristic reading or writing.
 *
 * A listener that only follows the values of a device overrides onCharacteristicChanged: every
 * characteristic read (notifications included) reaches it as a copy of its uuid and value.
 */
public interface DeviceCharacteristicListener {

    /**
     * A value read from or notified by the device.
     *
     * @param macAddress mac address of device
     * @param characteristic uuid and value of the characteristic
     */
    default void onCharacteristicChanged( String macAddress, BleGattCharacteristic characteristic ) { }

    /**
     * Several values of one device at once, by characteristic uuid.
     */
    default void onMultipleCharacteristic( String macAddress, Map<UUID, BleGattCharacteristic> characteristics, boolean isLDMCommissionOTA ) { }

    /**
     * Handler for when characteristic has been written
     *
     * @param macAddress mac address of device
     * @param characteristic characteristic that was written.
     */
    default void onWriteSuccess( String macAddress, BluetoothGattCharacteristic characteristic ) { }

    /**
     * Handler for when characteristic write has failed
     *
     * @param macAddress mac address of device
     * @param characteristic characteristic that attempted to be written.
     */
    default void onWriteFailure( String macAddress, BluetoothGattCharacteristic characteristic ) { }

    /**
     * Handler for when characteristic has been read
     *
     * @param macAddress mac address of device
     * @param characteristic characteristic that was read.
     */
    default void onReadSuccess( String macAddress, BluetoothGattCharacteristic characteristic ) {
        onCharacteristicChanged( macAddress, new BleGattCharacteristic( characteristic ) );
    }

    /**
     * Handler for when characteristic read has failed.
     *
     * @param macAddress mac address of device
     * @param characteristic characteristic that attempted to be read
     */
    default void onReadFailure( String macAddress, BluetoothGattCharacteristic characteristic ) { }

}
