package com.telsatix.ble.device;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Function interface for handling results of characteristic reading or writing.
 *
 */
public interface DeviceCharacteristicListener {

    /**
     * Handler for when characteristic has been written
     *
     * @param macAddress mac address of device
     * @param characteristic characteristic that was written.
     */
    void onWriteSuccess( String macAddress, BluetoothGattCharacteristic characteristic );

    /**
     * Handler for when characteristic write has failed
     *
     * @param macAddress mac address of device
     * @param characteristic characteristic that attempted to be written.
     */
    void onWriteFailure( String macAddress, BluetoothGattCharacteristic characteristic );

    /**
     * Handler for when characteristic has been read
     *
     * @param macAddress mac address of device
     * @param characteristic characteristic that was read.
     */
    void onReadSuccess( String macAddress, BluetoothGattCharacteristic characteristic );

    /**
     * Handler for when characteristic read has failed.
     *
     * @param macAddress mac address of device
     * @param characteristic characteristic that attempted to be read
     */
    void onReadFailure( String macAddress, BluetoothGattCharacteristic characteristic );

}
