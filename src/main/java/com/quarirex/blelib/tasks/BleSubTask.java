/*
 * Subscribes to a characteristic's value changes. It enables local notification delivery,
 * registers the value callback with the callback manager, then writes an enable value to each of
 * the characteristic's descriptors one after another. The writes are chained on futures that run
 * on AsyncTask's thread pool. A write that fails with BleError is counted and recorded instead of
 * stopping the chain. The task succeeds if at least one write succeeded; otherwise it fails with a
 * combined error, or with a recorded cancellation if there is one.
 */
package com.quarirex.blelib.tasks;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleCancelledException;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleError.BleOperationError;
import com.quarirex.blelib.BleError.BleTimeoutError;
import com.quarirex.blelib.BleTask;
import com.quarirex.blelib.Constants;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ValueTransform;

/**
 * Subscribe to notifications on a BluetoothGattCharacteristic
 */

public class BleSubTask extends BleTask<Void> {
    public static final String TAG = "BleSubTask";

    public SBDDeviceCallbackHelper device;
    public BluetoothGattCharacteristic characteristic;
    public CharacteristicCallback callback;

    public BleSubTask(SBDDeviceCallbackHelper device, BluetoothGattCharacteristic characteristic, CharacteristicCallback callback) {
        this.device = device;
        this.characteristic = characteristic;
        this.callback = callback;
    }

    @Override
    public String getDescription() {
        if (device != null && device.getGatt() != null && device.getGatt().getDevice() != null && characteristic != null) {
            BluetoothDevice d = device.getGatt().getDevice();
            return "BLE sub for " + d.getName() + " - " + d.getAddress() + " - uuid " + characteristic.getUuid();
        }
        return null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean start() {
        if (device == null || characteristic == null || callback == null) {
            return false;
        }

        // This only turns on local delivery of value changes. The remote device is switched on by
        // the descriptor writes below. A false return fails the future and the task reports that
        // it did not start.
        boolean status = device.getGatt().setCharacteristicNotification(characteristic, true);
        if (!status) {
            _getSettableFuture().setException(new BleOperationError(String.format("Failed to ask for subscription to service %s", characteristic.getUuid().toString())));
            return false;
        }
        // Registered before any descriptor is written, so values sent right after the remote side
        // is enabled reach the callback.
        device.getBluetoothGattCallbackManager().requestCharacteristicNotification(characteristic, callback);

        // An already-completed future is the seed, so every descriptor write can be appended the
        // same way with transformAsync.
        FluentFuture future = FluentFuture.from(Futures.<Void>immediateFuture(null));
        // Starts at the number of descriptors and drops by one for each failed write. Example: 3
        // descriptors with 2 failures leaves 1, so the task succeeds; with 0 descriptors it starts
        // at 0 and the task fails. It is a one-element array so the anonymous classes can change
        // it.
        final int[] successfulCharacteristicWrites = {0};
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        successfulCharacteristicWrites[0] = descriptors.size();
        final List<BleError> suppressedExceptions = new ArrayList<>();
        for (final BluetoothGattDescriptor bluetoothGattDescriptor : descriptors)
        {
            final int[] beforeCallTime = {0};
            future = future.transformAsync(new AsyncFunction<Void, Void>() {
                @Override
                @SuppressLint("MissingPermission")
                public ListenableFuture<Void> apply(Void input) throws BleError, InterruptedException {
                    if (deferredStartTime != null && deferredStartTime.startTime > 0 && beforeCallTime[0] > 0)
                    {
                        long delay = deferredStartTime.startTime - new Date().getTime();
                        if (delay > 0)
                        {
                            Thread.sleep(delay);
                        }
                    }
                    beforeCallTime[0]++;
                    // The write is registered with the manager before writeDescriptor is called,
                    // so the reply finds a waiting request.
                    FluentFuture f = device.getBluetoothGattCallbackManager().requestDescriptorWrite(bluetoothGattDescriptor);

                    int properties = characteristic.getProperties();
                    // When the characteristic supports indication it is preferred over
                    // notification, even if both are supported.
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    } else {
                        bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }
                    boolean status = device.getGatt().writeDescriptor(bluetoothGattDescriptor);

                    // The exception fails this step of the chain, so any remaining descriptors are
                    // skipped and the task fails with this error instead of the combined one.
                    if (!status) {
                        throw new BleError("Couldn't write descriptor");
                    }

                    // Logs the descriptor's UUID once its write succeeds.
                    f.transform(new ValueTransform<Void, Void>() {
                        @Override
                        public Void apply(Void input) {
                            Log.d(TAG, "Notification description set for " + bluetoothGattDescriptor.getUuid().toString());
                            return null;
                        }
                    }, Constants.directExecutor);
                    // Turns a BleError failure of this write into a null result so the chain goes
                    // on with the next descriptor; the error is counted and kept. Failures that
                    // are not BleError are not caught here and stop the chain.
                    return f.catching(BleError.class, new ValueTransform<BleError, Void>() {
                        @Override
                        public Void apply(BleError input) {
                            successfulCharacteristicWrites[0]--;
                            suppressedExceptions.add(input);

                            return null;
                        }
                    }, Constants.directExecutor);
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR);
        }
        Util.setFutureWithoutReplacing(future.transformAsync(new AsyncFunction<Void, Void>() {
            @Override
            public ListenableFuture<Void> apply(Void input) {
                // Runs after every descriptor step has finished.
                if (successfulCharacteristicWrites[0] < 1) {
                    BleError e = new BleError("Failed to subscribe to characteristic");
                    for (BleError x : suppressedExceptions) {
                        e.addSuppressed(x);
                        // A recorded cancellation replaces the combined error and the loop stops.
                        // Example: with recorded errors A, cancellation C, B, the task fails with
                        // C. Because A was added to the discarded combined error, C itself carries
                        // none of them.
                        if (x instanceof BleCancelledException) {
                            e = x;
                            break;
                        }
                    }
                    return Futures.immediateFailedFuture(e);
                }
                return Futures.immediateFuture(null);
            }
        }, Constants.directExecutor), _getSettableFuture());

        // Returns true at once; the descriptor writes continue asynchronously and settle the
        // future later.
        return true;
    }

    @Override
    public void stop() {
        device = null;
        characteristic = null;
        callback = null;
    }

    @Override
    public void timedOut() {
        if (device != null) {
            Log.e(TAG, "Failed to sub - timed out!");
            // Only disconnects; the future is failed with BleTimeoutError afterwards.
            device.getGatt().disconnect();
            _getSettableFuture().setException(new BleTimeoutError("Write timed out!!!"));
        }
    }

    @Override
    public String getName() {
        return "BLE Sub";
    }

    @Override
    public int getTimeout() {
        return 6000;
    }

    /**
     * Handed to the callback manager when the subscription starts; it receives each value as a
     * byte array.
     */
    public interface CharacteristicCallback {
        void characteristicRead(byte[] value);
    }
}
