/*
 * Holds the connection state for one Bluetooth device: its current gatt, a connected flag, the
 * last connection attempt time and two counters. setConnected installs a new gatt and resets both
 * counters, disconnect tears the gatt down and clears the flag, and shouldAttemptReconnect spends
 * one reconnect attempt per call. setGatt changes the gatt without touching the connected flag.
 */
package com.telsatix.ble.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.telsatix.ble.log.AndroidLog;

import java.util.UUID;

public class GattDevice {

    public static final String TAG = "GattDevice";
    public long connectionAttemptTime;
    public boolean connected = false;
    public BluetoothDevice bluetoothDevice;
    public BluetoothGatt gatt;
    /**
     * Reset to 0 by setConnected and raised by one on each
     * incrementAndReturnAdvertisementsOnActiveConnectionsCount call.
     */
    public int advertisementsOnActiveConnection;
    /**
     * Reset by setConnected and resetConnectionAttempts and raised by one on each
     * shouldAttemptReconnect call.
     */
    public int reconnectAttempts;

    public GattDevice(BluetoothDevice device) {
        bluetoothDevice = device;
    }

    /**
     * Returns true only when a gatt was present and closed without a NullPointerException; the
     * gatt and connected flag are cleared in every case.
     */
    public boolean disconnect() {
        boolean gattCleanUpClean = false;

        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
                gattCleanUpClean = true;
            } catch (NullPointerException ex) {
                AndroidLog.d(TAG, "disconnect: Gatt value is null", ex);
            }
        }
        gatt = null;

        connected = false;

        return gattCleanUpClean;
    }

    /**
     * Searches services in the order the gatt reports them and returns the first characteristic
     * with a matching UUID, or null when there is no gatt or no match.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {

        if (gatt == null) {
            return null;
        }

        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getUuid().equals(uuid))
                    return characteristic;
            }
        }

        return null;
    }

    public long getConnectionAttemptTime() {
        return connectionAttemptTime;
    }

    public BluetoothDevice getDevice() {
        return bluetoothDevice;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public int incrementAndReturnAdvertisementsOnActiveConnectionsCount() {
        ++advertisementsOnActiveConnection;
        return advertisementsOnActiveConnection;
    }

    public boolean isConnected() {
        return connected;
    }

    public void resetConnectionAttempts() {
        reconnectAttempts = 0;
    }

    public void setConnected(BluetoothGatt deviceGatt) {
        // A different previous gatt is closed before being replaced; passing the same gatt again
        // keeps it open.
        if (gatt != null && gatt != deviceGatt) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (NullPointerException ex) {
                AndroidLog.e(TAG, "setConnected: Gatt value is null", ex);
            }
        }
        connected = true;
        advertisementsOnActiveConnection = 0;
        reconnectAttempts = 0;
        gatt = deviceGatt;
    }

    public void setConnectionAttemptTime(long timeToUse) {
        connectionAttemptTime = timeToUse;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Pre-increments, so calls one to three return true and the fourth returns false (counter 4 is
     * not below 4).
     */
    public boolean shouldAttemptReconnect() {
        ++reconnectAttempts;
        return reconnectAttempts < 4;
    }
}
