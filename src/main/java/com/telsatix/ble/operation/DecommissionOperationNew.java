/*
 * Decommissions a device that is already known to the service by chaining futures from its connect
 * future. The chain writes 1 to the pairing control characteristic, waits 25 ms, and writes the
 * device password. It then writes 0 to the commission characteristic and disconnects. The pairing
 * control and commission service UUIDs come from BLEParameters, keyed by the device pti. The final
 * success and error handlers run on the main-thread executor, and each one reports the result to
 * the listener. The GATT read and write callbacks are not used, so both return false.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

public class DecommissionOperationNew implements Operation {
    public final BluetoothLeService service;
    public Listener listener;
    /**
     * Supplies the pti used to pick the service UUIDs and the password sent during the chain.
     */
    public final Device mDevice;

    public static final String TAG = "DecommissionOperation";

    public DecommissionOperationNew(BluetoothLeService service, Device device) {
        this.service = service;
        mDevice = device;
    }

    /**
     * Writes the single byte 1. The UUID for the pti is resolved each time this is called.
     */
    private ListenableFuture<Void> writePairingControl(SBDBleDevice bleDevice, SBDDeviceCallbackHelper helper) {
        return bleDevice.writeCharacteristic(BLEParameters.getPairingControlNew(mDevice.getPti()), "pairing_control_uuid", new byte[]{1});
    }

    private FluentFuture<Void> writeAuthPassword(SBDBleDevice bleDevice) {
        // The stored password is a hex string, and ByteUtils.hexToAsciiBytes turns it into bytes
        // before the write.
        return bleDevice.writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
    }

    private FluentFuture<Void> writeCommissionUuid(SBDBleDevice bleDevice) {
        return bleDevice.writeCharacteristic(BLEParameters.getCommissionUUIDNEW(mDevice.getPti()), "commission_uuid", new byte[]{0});
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void onFinish(boolean success) {
        listener.onComplete(this, success);
    }

    @Override
    public void onStart(String deviceMacAddress) {
        // The MAC must already be in the toolbox with an SBD device. Otherwise the chain does not
        // start and the operation finishes as failed.
        final UserDevice device = (UserDevice) service.getToolbox().getDevices().get(deviceMacAddress);
        // A missing toolbox entry and an entry without an SBD device are handled the same way.
        SBDBleDevice bleDevice = device == null ? null : device.getSbdBleDevice();
        if (bleDevice == null) {
            Log.e(TAG, "No BLE device for " + deviceMacAddress);
            onFinish(false);
            return;
        }

        // Each stage starts only after the previous future succeeds. Any failure skips to
        // catching, which also covers an exception thrown inside finishDecommission.
        bleDevice.getConnectFuture(false)
                .transformAsync(helper -> writePairingControl(bleDevice, helper), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(result -> {
                    // Blocks a pool thread for 25 ms between the pairing control write and the
                    // password write. An interrupt here fails the chain.
                    Thread.sleep(25);
                    return Futures.immediateFuture(null);
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(result -> retryWriteAuthPassword(bleDevice, result), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(result -> retryWriteCommissionUuid(bleDevice, (Void) result), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(result -> finishDecommission(bleDevice, (Void) result), Util.mainThreadExecutor(service.getApplicationContext()))
                .catching(Exception.class, exception -> handleDecommissionError(bleDevice, exception), Util.mainThreadExecutor(service.getApplicationContext()));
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

    /**
     * Disconnects before reporting success, so the listener sees the operation finished only after
     * the link release has been requested.
     */
    private Object finishDecommission(SBDBleDevice bleDevice, Void result) {
        bleDevice.disconnect();
        onFinish(true);
        return null;
    }

    private ListenableFuture<Void> retryWriteAuthPassword(SBDBleDevice bleDevice, Object result) {
        // Wraps the password write in Util.retryingFutureTask with a count of 2 and BleError. The
        // incoming result is ignored.
        return Util.retryingFutureTask(() -> writeAuthPassword(bleDevice), 2, BleError.class);
    }

    private ListenableFuture<Void> retryWriteCommissionUuid(SBDBleDevice bleDevice, Void result) {
        return Util.retryingFutureTask(() -> writeCommissionUuid(bleDevice), 2, BleError.class);
    }

    /**
     * Logs the failure, disconnects, and reports false. Returning null turns the failed future
     * into a completed one.
     */
    private Object handleDecommissionError(SBDBleDevice bleDevice, Exception exception) {
        Log.e(TAG, "Failed to decommission  device", exception);
        bleDevice.disconnect();
        onFinish(false);
        return null;
    }
}
