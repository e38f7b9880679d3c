/*
 * Callback contract that receives one advertisement at a time, with the sender's MAC address and
 * its BluetoothDevice.
 */
package com.telsatix.ble.device;

import android.bluetooth.BluetoothDevice;

import com.telsatix.ble.advertisement.Advertisement;

/**
 * Functional interface for handling advertisement events
 *
 */
public interface AdvertisementListener
{

    void onAdvertisement( String paramMacAddress, Advertisement paramAdvertisement, BluetoothDevice paramBluetoothDevice );

}
