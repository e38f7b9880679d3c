/*
 * Reads one characteristic and completes with it once the callback manager reports the read
 * result. The manager's future is requested before readCharacteristic so a quick reply finds a
 * waiting request, and it is copied into the task's future only when the read is accepted. On
 * timeout the gatt is disconnected and the task fails with BleTimeoutError.
 */
package com.quarirex.blelib.tasks;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleTimeoutError;
import com.quarirex.blelib.BleTask;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

/**
 * Read a BLE Characteristic
 */

public class BleReadTask extends BleTask<BluetoothGattCharacteristic> {
    public static final String TAG = "BLEReadTask";
    public SBDDeviceCallbackHelper device;
    public BluetoothGattCharacteristic characteristic;

    public BleReadTask(SBDDeviceCallbackHelper device, BluetoothGattCharacteristic characteristic) {
        this.device = device;
        this.characteristic = characteristic;
    }

    @Override
    public String getDescription() {
        if (device != null && device.getGatt() != null && device.getGatt().getDevice() != null && characteristic != null) {
            BluetoothDevice d = device.getGatt().getDevice();
            return "BLE read for " + d.getName() + " - " + d.getAddress() + " - uuid " + characteristic.getUuid();
        }
        return null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean start() {
        if (device == null || characteristic == null) {
            return false;
        }

        FluentFuture f = device.getBluetoothGattCallbackManager().requestRead(characteristic);
        // False when the stack rejects the read, for example while another operation is pending;
        // start then returns false and the task's future stays unset.
        boolean status = device.getGatt().readCharacteristic(characteristic);
        if (status) {
            Util.setFutureWithoutReplacing(f, _getSettableFuture());
        }
        return status;
    }

    @Override
    public void stop() {
        device = null;
        characteristic = null;
    }

    @Override
    public void timedOut() {
        // A null device means stop has already run, so there is no gatt left to disconnect and the
        // future is not touched.
        if (device != null) {
            Log.e(TAG, "Failed to read - timed out!");
            device.getGatt().disconnect();
            _getSettableFuture().setException(new BleTimeoutError("Read timed out!!!"));
        }
    }

    @Override
    public String getName() {
        return "BLE Read";
    }

    @Override
    public int getTimeout() {
        // Six seconds, in milliseconds.
        return 6000;
    }
}
