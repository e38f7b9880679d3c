/*
 * Decommissions a tool by running a chain of futures on a device that is already known to the
 * service, and reports the outcome through the operation listener. onStart finds the device by MAC
 * address and then chains these steps: connect, read the bond state, pass it to a bond check,
 * pause, write the password, write 0 to the commission characteristic, call bond(true), and
 * finally disconnect. The nested static classes are the steps of that chain. PasswordWrite and
 * CommissionReset each wrap a task object, and that task does the GATT write. All three exit paths
 * clear the shared bonding-in-progress flag before they report the result.
 */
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
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;
import com.telsatix.ble.util.ByteUtils;

import unnamed.ValueTransform;

public final class DecommissionOperationLcBlem implements Operation {

    public final BluetoothLeService service;
    /**
     * Optional. onFinish reports nothing while this is null.
     */
    public Operation.Listener listener;
    /**
     * PasswordWriteTask reads this field again when the password write actually runs, so a
     * setDeviceToUnpair call made before that step changes which password gets sent.
     */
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

    @Override
    public void onFinish(boolean success) {
        // The listener is copied to a local so that the null check and the call use the same
        // reference.
        Operation.Listener listener = this.listener;
        if (listener != null) {
            listener.onComplete(this, success);
        }

    }

    @Override
    public void onStart(String deviceMacAddress) {
        // Looks the MAC address up in the service toolbox. If the entry is missing or has no SBD
        // device, the else branch reports failure without opening a connection.
        UserDevice<ToolConnectCustomAttrs> device = (UserDevice) this.service.getToolbox().getDevices().get(deviceMacAddress);
        SBDBleDevice bleDevice = device != null ? device.getSbdBleDevice() : null;
        if (bleDevice != null) {
            SBDBleDevice device2 = bleDevice;
            FluentFuture<SBDDeviceCallbackHelper> connectFuture = bleDevice.getConnectFuture(false);
            // Each stage runs on the AsyncTask pool and starts only when the future before it
            // succeeds. A failure or a thrown exception at any stage skips the remaining stages
            // and goes straight to the catching handler at the end.
            FluentFuture res1 = connectFuture.transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, Boolean>() {
                @Override
                public final FluentFuture<Boolean> apply(SBDDeviceCallbackHelper it) {
                    Log.d(TAG, "is device connected " + bleDevice.isConnected());
                    return device2.isBonded();
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR).transformAsync(new BondCheck<>(bleDevice), AsyncTask.THREAD_POOL_EXECUTOR).transformAsync(BondPause.INSTANCE, AsyncTask.THREAD_POOL_EXECUTOR);
            // The password write has to finish before the commission reset, because the reset
            // stage receives the Void result of the password stage.
            FluentFuture res = res1
                .transformAsync(new PasswordWrite<>(this, bleDevice), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(new CommissionReset<>(this, bleDevice), AsyncTask.THREAD_POOL_EXECUTOR);
            // bond(true) is logged as an unbond attempt. Its future decides whether the chain
            // reaches the success handler or the catching handler.
            res.transformAsync(new AsyncFunction<Void, Void>() {
                @Override
                public final FluentFuture<Void> apply(Void it) {
                    Log.d(TAG, "trying to unbond");
                    return device2.bond(true);
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR).transform(new ValueTransform() {
                @Override
                public Object apply(Object input) {
                    // Bridges the untyped ValueTransform call to the typed method below. It always
                    // returns null.
                    this.apply((Void) input);
                    return null;
                }

                // Runs only after every earlier stage has succeeded. It clears the bonding flag,
                // disconnects, and then reports true.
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

                // catching comes after the success transform, so it also receives exceptions from
                // the connect future, the sleeps, the retried writes and the unbond step. It
                // returns null, which lets the chain end normally after it has reported false.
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
            // The flag is cleared here as well, so the not-found path leaves the same shared state
            // as the other two exits.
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

    /**
     * Passes the flag from isBonded, together with the device, to the commission helper. The
     * future it returns only controls when BondPause starts, because BondPause ignores the value.
     */
    public static final class BondCheck<T, R> implements AsyncFunction<Boolean, Object> {
       public final SBDBleDevice device;

       @Override
       public final ListenableFuture<Object> apply(Boolean isBonded) {
          return CommissionOperationLcBlem.Companion.isDeviceBonded(isBonded, device);
       }

       public BondCheck(SBDBleDevice device) {
     this.device = device;
       }
    }

    public static final class BondPause<T, R> implements AsyncFunction<Object, Object> {
       /**
        * A single shared instance is enough because the step keeps no state.
        */
       public static final BondPause INSTANCE = new BondPause<>();

       @Override
       public final ListenableFuture<Object> apply(Object it) throws InterruptedException {
          // Blocks one pool thread for a second. If the sleep is interrupted, the exception fails
          // the chain and the operation reports false.
          Thread.sleep(1000L);
          return Futures.immediateFuture(null);
       }
    }

    public static final class PasswordWrite<T, R> implements AsyncFunction<Object, Void> {
       public final SBDBleDevice device;
       public final DecommissionOperationLcBlem blem;

       @Override
       public final FluentFuture<Void> apply(Object it) throws InterruptedException {
          Log.d(blem.TAG, "trying to write BLE_LIB_AUTH_UUID");
          Thread.sleep(1000);
          // Sleeps for one second and then runs the password write through
          // Util.retryingFutureTask, with a count of 2 and BleError as the error class.
          return Util.retryingFutureTask(new PasswordWriteTask(this), 2, BleError.class);
       }

       public PasswordWrite(DecommissionOperationLcBlem blem, SBDBleDevice device) {
       this.blem = blem;
         this.device = device;
       }
    }

    public static final class PasswordWriteTask<T> implements Util.RetryingFutureTaskTask<Void> {
       public final PasswordWrite outer;

       @Override
       public final FluentFuture<Void> doStuff() {
        // Converts the stored hex password to bytes with ByteUtils.hexToAsciiBytes and writes them
        // to auth_password in the pair service.
        return this.outer.device.writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(this.outer.blem.getDeviceToUnpair().getPassword()));
       }

       public PasswordWriteTask(PasswordWrite outer) {
        this.outer = outer;
       }
    }

    public static final class CommissionReset<T, R> implements AsyncFunction<Void, Void> {
       public final SBDBleDevice device;
       public final DecommissionOperationLcBlem blem;

       @Override
       public final FluentFuture<Void> apply(Void it) throws InterruptedException {
          Log.d(blem.TAG, "trying to write BLE_LIB_COMMISSION_UUID to 0");
          Thread.sleep(1000);
          // Same sleep-then-retry pattern as the password write, but it writes to the commission
          // characteristic instead.
          return Util.retryingFutureTask(new CommissionResetTask(this), 2, BleError.class);
       }

       public CommissionReset(DecommissionOperationLcBlem blem, SBDBleDevice device) {
        this.blem = blem;
         this.device = device;
       }
    }

    public static final class CommissionResetTask<T> implements Util.RetryingFutureTaskTask<Void> {
       public final CommissionReset outer;

       @Override
       public final FluentFuture<Void> doStuff() {
          // Writes a single zero byte to commission_uuid in the pair service.
          return this.outer.device.writeCharacteristic("pair", "commission_uuid", new byte[]{(byte) 0});
       }

       public CommissionResetTask(CommissionReset outer) {
          this.outer = outer;
       }
    }
}
