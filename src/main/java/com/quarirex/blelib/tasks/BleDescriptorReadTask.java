/*
 * Reads one descriptor and completes with that descriptor once the callback manager reports the
 * read. The manager is asked for its result future before readDescriptor is called, so a fast
 * reply already has a waiting request. That future is linked to the task's future only when the
 * gatt accepts the read.
 */
package com.quarirex.blelib.tasks;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleTask;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

/**
 * Read a BLE Descriptor
 */

public class BleDescriptorReadTask extends BleTask<BluetoothGattDescriptor> {
    public static final String TAG = "BLEReadTask";
    public SBDDeviceCallbackHelper device;
    public BluetoothGattDescriptor descriptor;

    public BleDescriptorReadTask(SBDDeviceCallbackHelper device, BluetoothGattDescriptor descriptor) {
        this.device = device;
        this.descriptor = descriptor;
    }

    @Override
    public String getDescription() {
        if (device != null && device.getGatt() != null && device.getGatt().getDevice() != null && descriptor != null) {
            BluetoothDevice d = device.getGatt().getDevice();
            return "BLE descriptor read for " + d.getName() + " - " + d.getAddress() + " - uuid " + descriptor.getUuid();
        }
        return null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean start() {
        if (device == null || descriptor == null) {
            return false;
        }

        FluentFuture f = device.getBluetoothGattCallbackManager().requestDescriptorRead(descriptor);
        // A false return means the stack refused the read, for example because another gatt
        // operation is still outstanding.
        boolean status = device.getGatt().readDescriptor(descriptor);
        if (status) {
            Util.setFutureWithoutReplacing(f, _getSettableFuture());
        }
        // On false the task's future is left untouched and the caller learns from the return value
        // that the task did not start.
        return status;
    }

    @Override
    public void stop() {
        // Clears the references so that a later start returns false.
        device = null;
        descriptor = null;
    }

    @Override
    public String getName() {
        return "BLE Descriptor Read";
    }
}
