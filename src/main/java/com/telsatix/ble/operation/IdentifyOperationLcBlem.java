/*
 * All the work happens in onStart. It looks up the library device for the MAC in the toolbox,
 * chains the BLE steps on the shared AsyncTask pool, and reports through the listener given to
 * setListener. onRead and onWrite return false unconditionally, because the future chain, not the
 * service callbacks, drives each step.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;

/**
 * Makes a bonding tag (tag VI) identify itself, as one future chain: connect, bond check, pause,
 * password write, identify write, then disconnect. The bonding flag is cleared on every outcome.
 */
public final class IdentifyOperationLcBlem implements Operation {

    public final BluetoothLeService service;
    public final Device device;
    /**
     * May stay null; onFinish then reports nothing.
     */
    public Operation.Listener listener;
    public final String TAG = "IdentifyOperationLcBlem";

    public IdentifyOperationLcBlem(BluetoothLeService service, Device device) {
        this.service = service;
        this.device = device;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public void onFinish(boolean success) {
        if (listener != null) {
            listener.onComplete(this, success);
        }
    }

    @Override
    public void onStart(String deviceMacAddress) {
        // The toolbox map returns an untyped value that is cast to UserDevice. If there is no
        // entry, or the entry has no library device, the operation fails at once and clears the
        // bonding flag, as every exit does.
        UserDevice userDevice = (UserDevice) service.getToolbox().getDevices().get(deviceMacAddress);
        SBDBleDevice bleDevice = userDevice != null ? userDevice.getSbdBleDevice() : null;
        if (bleDevice == null) {
            Log.d(TAG, "Failed to identify device, device not found");
            CommissionOperationLcBlem.Companion.isBondingInProgress(false);
            onFinish(false);
            return;
        }
        // Each later stage runs only if the stage before it completed, so a failure at any step
        // skips the remaining writes and goes straight to catching.
        bleDevice.getConnectFuture(false)
                .transformAsync(helper -> bleDevice.isBonded(), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(isBonded -> CommissionOperationLcBlem.Companion.isDeviceBonded(isBonded, bleDevice), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(o -> {
                    // Pauses one second on a pool thread between the bond check and the password
                    // write. This blocks that pool thread, not the main thread, and an
                    // interruption here also ends in catching.
                    Thread.sleep(1000);
                    // Both writes go through retryingFutureTask with a count of 2 for BleError
                    // failures. The stored password is hex text, which hexToAsciiBytes turns into
                    // bytes first.
                    return Util.retryingFutureTask(() -> bleDevice.writeCharacteristic("pair", "auth_password",
                            ByteUtils.hexToAsciiBytes(device.getPassword())), 2, BleError.class);
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> Util.retryingFutureTask(() -> bleDevice.writeCharacteristic("tag", "identify", new byte[]{}), 2, BleError.class),
                        AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(aVoid -> {
                    // The bonding flag is cleared before disconnect and onFinish, so a listener
                    // that starts another operation already sees it false.
                    CommissionOperationLcBlem.Companion.isBondingInProgress(false);
                    bleDevice.disconnect();
                    onFinish(true);
                    return null;
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .catching(Exception.class, e -> {
                    // Catches any Exception from any stage. As in the success path, the listener
                    // is called on a pool thread, not the main thread.
                    Log.d(TAG, "Failed to identify device", e);
                    CommissionOperationLcBlem.Companion.isBondingInProgress(false);
                    bleDevice.disconnect();
                    onFinish(false);
                    return null;
                }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onRead(String deviceMacAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public boolean onWrite(String deviceMacAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }
}
