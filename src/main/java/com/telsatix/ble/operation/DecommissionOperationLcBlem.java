package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.ToolConnectCustomAttrs;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.service.BluetoothLeService;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

import unnamed.ValueTransform;

/**
 * Unpairs a device as one future chain: connect, bond check, pause, password write, commission
 * reset, the bond(true) call, then disconnect. Every stage runs on AsyncTask.THREAD_POOL_EXECUTOR,
 * so the Thread.sleep calls inside it block pool threads and never the main thread.
 */
public final class DecommissionOperationLcBlem implements Operation {

    public final BluetoothLeService service;
    public Operation.Listener listener;
    public Device deviceToUnpair;
    public final String TAG = "DecommissionOperation";

    public DecommissionOperationLcBlem(BluetoothLeService service, Device deviceToUnpair) {
        this.service = service;
        this.deviceToUnpair = deviceToUnpair;
    }

    @Override
    public Device getDevice() {
        return this.deviceToUnpair;
    }

    public final Device getDeviceToUnpair() {
        return this.deviceToUnpair;
    }

    public final BluetoothLeService getService() {
        return this.service;
    }

    /**
     * With no listener set, completion is not reported anywhere.
     */
    @Override
    public void onFinish(boolean success) {
        Operation.Listener listener = this.listener;
        if (listener != null) {
            listener.onComplete(this, success);
        }

    }

    @Override
    public void onStart(String deviceMacAddress) {
        // The MAC must map to a toolbox entry with an SBD device. Otherwise the else branch clears
        // the bonding flag and calls onFinish(false) without connecting.
        UserDevice<ToolConnectCustomAttrs> device = (UserDevice) this.service.getToolbox().getDevices().get(deviceMacAddress);
        SBDBleDevice bleDevice = device != null ? device.getSbdBleDevice() : null;
        if (bleDevice != null) {
            SBDBleDevice device2 = bleDevice;
            FluentFuture<SBDDeviceCallbackHelper> connectFuture = bleDevice.getConnectFuture(false);
            FluentFuture res1 = connectFuture.transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, Boolean>() {
                @Override
                public final FluentFuture<Boolean> apply(SBDDeviceCallbackHelper it) {
                    Log.d(TAG, "is device connected " + bleDevice.isConnected());
                    return device2.isBonded();
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR).transformAsync(new DecommissionOperationLcBlem$onStart$2<>(bleDevice), AsyncTask.THREAD_POOL_EXECUTOR).transformAsync(DecommissionOperationLcBlem$onStart$3.INSTANCE, AsyncTask.THREAD_POOL_EXECUTOR);
            // A failed password write skips the commission reset and everything after it, because
            // the failure passes straight to catching.
            FluentFuture res = res1
                .transformAsync(new DecommissionOperationLcBlem$onStart$4<>(this, bleDevice), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(new DecommissionOperationLcBlem$onStart$5<>(this, bleDevice), AsyncTask.THREAD_POOL_EXECUTOR);
            // The bond(true) call runs only after the commission reset has completed.
            res.transformAsync(new AsyncFunction<Void, Void>() {
                @Override
                public final FluentFuture<Void> apply(Void it) {
                    Log.d(TAG, "trying to unbond");
                    return device2.bond(true);
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR).transform(new ValueTransform() {
                @Override
                public Object apply(Object input) {
                    this.apply((Void) input);
                    return null;
                }

                public final void apply(Void it) {
                    Log.d(TAG, "Device disconnect");
                    CommissionOperationLcBlem.Companion.isBondingInProgress(false);
                    device2.disconnect();
                    DecommissionOperationLcBlem.this.onFinish(true);
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR).catching(Exception.class, new ValueTransform() {
                @Override
                public Object apply(Object e) {
                    return this.apply((Exception) e);
                }

                public final Void apply(Exception it) {
                    Log.d(TAG, "Failed to decommission  device", it);
                    CommissionOperationLcBlem.Companion.isBondingInProgress(false);
                    device2.disconnect();
                    DecommissionOperationLcBlem.this.onFinish(false);
                    return null;
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.d(TAG, "Failed to decommission  device, device not found");
            CommissionOperationLcBlem.Companion.isBondingInProgress(false);
            this.onFinish(false);
        }

    }

    public final void setDeviceToUnpair(Device deviceToUnpair) {
        this.deviceToUnpair = deviceToUnpair;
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
