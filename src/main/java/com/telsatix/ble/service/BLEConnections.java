/*
 * Keeps a table of tracked BLE devices, one GattDevice per address, and answers connection
 * questions by reading or updating those entries. Each per-address method looks the address up and
 * returns false or 0, or does nothing, when no entry exists. canConnect relies on
 * getActiveConnectionsCount, which counts entries whose connected flag is set.
 */
package com.telsatix.ble.service;

import android.bluetooth.BluetoothGatt;

import com.telsatix.ble.log.AndroidLog;

import java.util.Hashtable;

/**
 * Because this extends Hashtable, a null address passed to get or containsKey throws
 * NullPointerException instead of being treated as missing.
 */
public class BLEConnections extends Hashtable<String, GattDevice> {

    public static final String TAG = "BLEConnections";
    /**
     * canConnect refuses once this many entries report connected, so with 7 connected a new
     * attempt gets false.
     */
    public static final int MAXIMUM_CONNECTIONS = 7;

    /**
     * Returns true only for a known, not yet connected device while fewer than MAXIMUM_CONNECTIONS
     * entries are connected.
     */
    public boolean canConnect(String address) {

        GattDevice gd = get(address);
        if (gd == null) {
            AndroidLog.w(TAG, "DEVICE NOT FOUND IN DEVICE CONNECTIONS.  EXIT: " + address);
            return false;
        }

        if (gd.isConnected()) {
            return false;
        }
        if (getActiveConnectionsCount() >= MAXIMUM_CONNECTIONS) {
            AndroidLog.w(TAG, "REACHED MAXIMUM CONNECTION LIMIT.  Exit");
            return false;
        }

        return true;
    }

    public boolean disconnect(String address) {
        if (containsKey(address)) {
            GattDevice gattDevice = get(address);
            if (gattDevice != null) {
                // The gatt is closed here and then GattDevice.disconnect closes the same object
                // again, because that entry still holds it; its result is returned, which is true
                // only when a gatt was present.
                BluetoothGatt gatt = gattDevice.getGatt();
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                }

                return gattDevice.disconnect();
            }
        }
        return false;
    }

    /**
     * Entries stay in the table; only their gatt and connected flag are cleared.
     */
    public void disconnectAll() {
        for (GattDevice gattDevice : values()) {
            gattDevice.disconnect();
        }
    }

    public int getActiveConnectionsCount() {
        int count = 0;
        for (GattDevice gattDevice : values()) {
            if (gattDevice.isConnected()) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Not a plain read: each call bumps the entry's counter, so the first call after a connection
     * resets it returns 1.
     */
    public int getConnectedAdvertisementCount(String address) {
        if (!containsKey(address)) {
            return 0;
        }

        return get(address).incrementAndReturnAdvertisementsOnActiveConnectionsCount();
    }

    public long getConnectionAttemptTime(String address) {
        return containsKey(address) ? get(address).getConnectionAttemptTime() : 0;
    }

    public boolean isConnected(String address) {
        return containsKey(address) && get(address).isConnected();
    }

    public void resetReconnectAttempts(String deviceAddress) {
        if (containsKey(deviceAddress)) {
            get(deviceAddress).resetConnectionAttempts();
        }
    }

    public void setConnectionAttemptTime(String address, long time) {
        if (containsKey(address)) {
            get(address).setConnectionAttemptTime(time);
        }
    }

    /**
     * Each call uses up one attempt, so the 4th call for an address returns false until the
     * attempts are reset.
     */
    public boolean shouldAttemptReconnect(String address) {
        return containsKey(address) && get(address).shouldAttemptReconnect();
    }
}
