/*
 * Sets up tethering as one future chain on a device that the service's toolbox already holds. The
 * chain connects (passing 15000), writes pairing control, waits 25 ms, writes the auth password
 * with retries, writes 0x01 to tether_control with retries, writes the builder's payload to
 * tether_configuration, then reports success on the main thread. An exception at any stage goes to
 * handleBleFailure, which disconnects and reports failure. onFinish drops the listener after its
 * first call, so only the first outcome is delivered. The GATT callback methods onRead and onWrite
 * return false and play no part in this flow.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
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

public class TetherOperationNew implements Operation {
    public static final String      TAG = "TetherOperationNew";
    public final        BluetoothLeService service;
    public final        Device      mDevice;
    public final        byte[]      payload;
    public Listener listener;

    /**
     * The helper argument is ignored; the characteristic is chosen from the device's PTI.
     */
    private ListenableFuture<Void> writePairingControl(SBDBleDevice device, SBDDeviceCallbackHelper helper) {
        return device.writeCharacteristic(BLEParameters.getPairingControlNew(mDevice.getPti()), "pairing_control_uuid", new byte[]{0x01});
    }

    private TetherOperationNew(Builder builder) {
        this.service = builder.service;
        this.mDevice = builder.mDevice;
        this.payload = builder.payload;
        this.listener = builder.listener;
    }

    private FluentFuture<Void> writeAuthPassword(SBDBleDevice device) {
        // The stored password is converted with ByteUtils.hexToAsciiBytes before writing.
        return device.writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void onFinish(boolean isSuccess) {
        if (listener != null) {
            AndroidLog.d(TAG, "FINISH!! >>>>  " + isSuccess);
            listener.onComplete(this, isSuccess);
            listener = null;
        }
    }

    @Override
    public void onStart(String deviceAddress) {
        try {
            // If the toolbox has no device collection, nothing runs and the listener is never
            // notified. A missing or non-UserDevice entry throws, and the catch below reports
            // failure.
            if (service.getToolbox().getDevices() != null) {
                final SBDBleDevice device = ((UserDevice) service.getToolbox().getDevices().get(deviceAddress)).getSbdBleDevice();
                // Each stage runs on the thread pool once the previous write completes. Success
                // and failure handling run on the main thread through the executor built from the
                // application context.
                device.getConnectFuture(false, 15000).transformAsync(aHelper -> writePairingControl(device, aHelper), AsyncTask.THREAD_POOL_EXECUTOR).transformAsync(
                    aVoid -> {
                        // Sleeps 25 ms on a pool thread between the pairing control write and the
                        // password write.
                        Thread.sleep(25);
                        return Futures.immediateFuture(null);
                    }, AsyncTask.THREAD_POOL_EXECUTOR).transformAsync(anObject -> retryWriteAuthPassword(device, anObject), AsyncTask.THREAD_POOL_EXECUTOR).transformAsync(aVoid -> Util
                    .retryingFutureTask(() -> device.writeCharacteristic("power_tool", "tether_control", new byte[]{0x01}), 2, BleError.class),
                                                                                                                            AsyncTask.THREAD_POOL_EXECUTOR)
                    .transformAsync(aVoid -> writeTetherConfiguration(device, aVoid), AsyncTask.THREAD_POOL_EXECUTOR).transform(this::finishSuccessfully,
                                                                                                                                 Util.mainThreadExecutor(
                                                                                                                                     service.getApplicationContext()))
                    .catching(Exception.class, e -> this.handleBleFailure(device, e),
                              Util.mainThreadExecutor(service.getApplicationContext()));
            }
        } catch (Exception e) {
            // Only failures thrown while building the chain reach this catch; failures inside the
            // chain are handled by the catching stage.
            Log.e(TAG, "Failed to start BLE Operation", e);
            onFinish(false);
        }

    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onRead(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public boolean onWrite(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    /**
     * The payload comes from setPayload or setPayloadData on the builder; if neither was called it
     * is null.
     */
    private ListenableFuture<Void> writeTetherConfiguration(SBDBleDevice device, Void aVoid) {
        return device.writeCharacteristic("power_tool", "tether_configuration", payload);
    }

    private Object finishSuccessfully(Void aVoid) {
        onFinish(true);
        return null;
    }

    /**
     * The retry helper calls writeAuthPassword again for each attempt, with a count of 2 and
     * retries on BleError.
     */
    private ListenableFuture<Void> retryWriteAuthPassword(final SBDBleDevice device, Object anObject) {
        return Util.retryingFutureTask(() -> writeAuthPassword(device), 2, BleError.class);
    }

    /**
     * Disconnects before reporting failure; returning null lets the catching future complete
     * normally.
     */
    private Object handleBleFailure(SBDBleDevice device, Exception e) {
        Log.e(TAG, "Failed to complete BLE Operation", e);
        device.disconnect();
        onFinish(false);
        return null;
    }

    public static class Builder {

        public Device               mDevice;
        public BluetoothLeService   service;
        public Listener             listener;
        public byte[]               payload;

        public Builder setDevice(Device device) {
            this.mDevice = device;
            return this;
        }

        public Builder setService(BluetoothLeService service) {
            this.service = service;
            return this;
        }

        public TetherOperationNew build() {
            return new TetherOperationNew(this);
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * true gives the single byte 0x01 and false gives 0x00. Whichever of setPayload or
         * setPayloadData is called last decides the payload.
         */
        public Builder setPayload(boolean timeOutWarning) {
            payload = timeOutWarning ? new byte[]{0x01} : new byte[]{0x00};
            return this;
        }

        public Builder setPayloadData(byte[] data) {
            this.payload = data;
            return this;
        }
    }
}
