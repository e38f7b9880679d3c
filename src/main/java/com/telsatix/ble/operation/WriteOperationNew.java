/*
 * Each operation is configured once through its Builder and then run by onStart. onStart takes the
 * library device from the toolbox entry for the address and chains every step on the future from
 * getConnectFuture. The two write helpers supply the pairing and password steps.
 * finishSuccessfully and handleBleFailure end the chain on the main thread, and both pass the
 * outcome through onFinish. onRead and onWrite return false because the chain, not the service
 * callbacks, drives each step.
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

/**
 * Future-based write of one characteristic, named by service and characteristic, on the library
 * device: connect, pairing control, a short pause, password, then the payload. The device is
 * disconnected afterwards unless setDisconnect(false) was given. Completion and failure both reach
 * the listener on the main thread.
 */
public class WriteOperationNew implements Operation {
    public static final String TAG = "WriteOperationNew";
    public final BluetoothLeService service;
    public final Device mDevice;
    public final String serviceIdName;
    public final String characteristicName;
    public final byte[] payload;
    /**
     * Fixed at build time; the Builder's default of true means the link is closed after success
     * unless turned off.
     */
    public final boolean disconnect;
    /**
     * Set by the Builder or by setListener, and nulled by the first onFinish.
     */
    public Listener listener;

    private WriteOperationNew(Builder builder) {
        this.service = builder.service;
        this.mDevice = builder.mDevice;
        this.serviceIdName = builder.serviceIdName;
        this.characteristicName = builder.characteristicName;
        this.payload = builder.payload;
        this.disconnect = builder.disconnect;
        this.listener = builder.listener;
    }

    /**
     * Writes the single byte 0x01 to pairing_control_uuid in the service that getPairingControlNew
     * returns for the device's PTI.
     */
    private ListenableFuture<Void> writePairingControl(SBDBleDevice device, SBDDeviceCallbackHelper helper) {
        return device.writeCharacteristic(BLEParameters.getPairingControlNew(mDevice.getPti()), "pairing_control_uuid", new byte[]{0x01});
    }

    /**
     * The stored password is hex text; hexToAsciiBytes converts it before it is written to
     * auth_password of the pair service.
     */
    private FluentFuture<Void> writeAuthPassword(SBDBleDevice device) {
        return device.writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    /**
     * The listener is cleared after the first call, so later onFinish calls report nothing.
     */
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
        // The untyped toolbox value is cast to UserDevice, and its library device is used for
        // every step and for disconnect.
        final SBDBleDevice device = ((UserDevice) service.getToolbox().getDevices().get(deviceAddress)).getSbdBleDevice();
        // Connects with a 15000 ms limit. The password and payload writes are each wrapped in
        // retryingFutureTask with a count of 2 for BleError failures; the pairing control write is
        // not retried.
        device.getConnectFuture(false, 15000)
                .transformAsync(aHelper -> writePairingControl(device, aHelper), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> {
                    // Waits 25 ms on a pool thread between the pairing control write and the
                    // password write.
                    Thread.sleep(25);
                    return Futures.immediateFuture(null);
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(anObject -> Util.retryingFutureTask(() -> writeAuthPassword(device), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> Util.retryingFutureTask(() -> device.writeCharacteristic(serviceIdName, characteristicName, payload), 2, BleError.class),
                        AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(aVoid -> finishSuccessfully(device), Util.mainThreadExecutor(service.getApplicationContext()))
                .catching(Exception.class, e -> handleBleFailure(device, e), Util.mainThreadExecutor(service.getApplicationContext()));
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
     * With setDisconnect(false) the link stays open after success; in both cases the listener
     * hears true.
     */
    private Object finishSuccessfully(SBDBleDevice device) {
        if (disconnect) {
            device.disconnect();
        }
        onFinish(true);
        return null;
    }

    /**
     * Disconnects on every failure, whatever setDisconnect chose, then reports false.
     */
    private Object handleBleFailure(SBDBleDevice device, Exception e) {
        Log.e(TAG, "Failed to complete BLE Operation", e);
        device.disconnect();
        onFinish(false);
        return null;
    }

    /**
     * Any name left unset stays null, and payload stays null if neither payload setter is called.
     */
    public static class Builder {
        public Device mDevice;
        public BluetoothLeService service;
        public Listener listener;
        public String serviceIdName;
        public String characteristicName;
        public byte[] payload;
        /**
         * True unless setDisconnect(false) is called; it applies only to success, since failures
         * always disconnect.
         */
        public boolean disconnect = true;

        public Builder setDevice(Device device) {
            this.mDevice = device;
            return this;
        }

        public Builder setService(BluetoothLeService service) {
            this.service = service;
            return this;
        }

        public Builder setServiceIdName(String serviceName) {
            this.serviceIdName = serviceName;
            return this;
        }

        public Builder setCharacteristicName(String characteristicName) {
            this.characteristicName = characteristicName;
            return this;
        }

        /**
         * true gives {0x01} and false gives {0x00}. Whichever of setPayload or setPayloadData is
         * called last wins.
         */
        public Builder setPayload(boolean value) {
            payload = value ? new byte[]{0x01} : new byte[]{0x00};
            return this;
        }

        public Builder setPayloadData(byte[] data) {
            this.payload = data;
            return this;
        }

        public Builder setDisconnect(boolean disconnect) {
            this.disconnect = disconnect;
            return this;
        }

        /**
         * The constructor copies the field values, but the payload array is shared, so changing
         * its bytes after build changes what is written.
         */
        public WriteOperationNew build() {
            return new WriteOperationNew(this);
        }
    }
}
