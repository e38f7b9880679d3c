/*
 * Asks the gatt server to discover services and resolves the task with the same
 * SBDDeviceCallbackHelper once the callback manager reports completion. The request is registered
 * before discoverServices is called, and the result is linked to the task's future only when the
 * call is accepted. On timeout the gatt is disconnected and the task fails with BleTimeoutError,
 * unless stop has already cleared the device.
 */
package com.quarirex.blelib.tasks;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleTimeoutError;
import com.quarirex.blelib.BleTask;
import com.quarirex.blelib.Constants;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

import unnamed.ValueTransform;

/**
 * Tell a gatt server to discover services
 */

public class BleDiscoverServicesTask extends BleTask<SBDDeviceCallbackHelper> {
    public static final String TAG = "BleDiscoverServicesTask";

    public SBDDeviceCallbackHelper device;
    public final int timeout;

    public BleDiscoverServicesTask(SBDDeviceCallbackHelper device) {
        this.device = device;
        // Defaults to 6000 ms.
        this.timeout = 6000;
    }

    public BleDiscoverServicesTask(SBDDeviceCallbackHelper device, int timeout) {
        this.device = device;
        this.timeout = timeout;
    }

    @Override
    public String getDescription() {
        if (device != null && device.getGatt() != null && device.getGatt().getDevice() != null) {
            BluetoothDevice d = device.getGatt().getDevice();
            return "BLE discover services for " + d.getName() + " - " + d.getAddress();
        }
        return null;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean start() {
        if (device == null) {
            return false;
        }

        // Resolve with this device helper once services have been discovered
        FluentFuture f = device.getBluetoothGattCallbackManager().requestDiscoverServices().transform(new ValueTransform<Void, SBDDeviceCallbackHelper>() {
            @Override
            public SBDDeviceCallbackHelper apply(Void aVoid) {
                // Reads the field when the transform runs rather than when start ran, so if stop
                // has already cleared it the result is null.
                return BleDiscoverServicesTask.this.device;
            }
        }, Constants.directExecutor);
        // A false return means discovery could not be started; the manager request above stays
        // registered, but the task's future is not linked to it.
        boolean started = device.getGatt().discoverServices();

        if (started) {
            Util.setFutureWithoutReplacing(f, _getSettableFuture());
        }

        return started;
    }

    @Override
    public void stop() {
        device = null;
    }

    @Override
    public void timedOut() {
        // After stop has cleared the device, a timeout does nothing and the future is left as it
        // is.
        if (device != null) {
            Log.e(TAG, "Failed to read - timed out!");
            // Only disconnects; the gatt is not closed here.
            device.getGatt().disconnect();
            _getSettableFuture().setException(new BleTimeoutError("Discover services timed out!!!"));
        }
    }

    @Override
    public String getName() {
        return "BLE Discover Services";
    }
}
