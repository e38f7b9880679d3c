/*
 * Adapts Android's BluetoothGattCallback into futures. Each request* method creates a
 * SettableFuture and, for reads and writes, remembers the targeted characteristic or descriptor.
 * The matching callback compares UUIDs, detaches the pending future from its field and completes
 * it: status 0 means success, and any other status goes through Util.mapGattError. A connected
 * event completes connectFuture with an SBDDeviceCallbackHelper. Any other state closes the gatt,
 * fails connectFuture, notifies disconnectCallback and runs cleanUp, which fails pending futures
 * and marks the object destroyed so later requests fail at once. Notifications go to callbacks
 * stored per characteristic UUID in subscriptions.
 */
package com.quarirex.blelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.blelib.BleError.BleOperationError;
import com.quarirex.blelib.tasks.BleConnectTask.DisconnectCallback;
import com.quarirex.blelib.tasks.BleSubTask.CharacteristicCallback;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ConcurrentSetFactory;

/**
 * This class adds some utilities to allow `Future` usages of Bluetooth GATT
 * operations. Only one pending request per operation type is tracked; a new
 * request replaces the previous one.
 */
public class SBDBluetoothGattCallbackManager extends BluetoothGattCallback {
    public static final String TAG = "GattCallbackManager";
    /**
     * Only its UUID is used, to match the next onCharacteristicRead; it is set and cleared
     * together with lastCharacteristicRead.
     */
    public BluetoothGattCharacteristic lastCharacteristicReadRequested = null;
    public SettableFuture<BluetoothGattCharacteristic> lastCharacteristicRead = null;

    public BluetoothGattCharacteristic lastCharacteristicWriteRequested = null;
    public SettableFuture<Void> lastCharacteristicWrite = null;


    public BluetoothGattDescriptor lastDescriptorReadRequested = null;
    public SettableFuture<BluetoothGattDescriptor> lastDescriptorRead = null;
    public BluetoothGattDescriptor lastDescriptorWriteRequested = null;
    public SettableFuture<Void> lastDescriptorWrite = null;

    /**
     * Set only by cleanUp and never reset; afterwards every request* method returns an already
     * failed future and subscription changes are ignored.
     */
    public boolean destroyed = false;
    public SettableFuture<Void> discoverServicesFuture;

    public SettableFuture<SBDDeviceCallbackHelper> connectFuture;
    public DisconnectCallback disconnectCallback;

    /**
     * Keys are characteristic UUID strings; a key stays present after its last callback is
     * removed. Set to null by cleanUp.
     */
    public ConcurrentHashMap<String, Set<CharacteristicCallback>> subscriptions;

    /**
     * Once set, onConnectionStateChange ignores every event, so this object no longer completes
     * connectFuture or calls disconnectCallback.
     */
    public boolean abortedConnect = false;
    /**
     * True after a connected event with a non-null gatt, false after any other state.
     */
    public boolean connected = false;

    public SBDBluetoothGattCallbackManager(SettableFuture<SBDDeviceCallbackHelper> connectFuture,
                                           DisconnectCallback disconnectCallback) {
        super();
        subscriptions = new  ConcurrentHashMap<String, Set<CharacteristicCallback>>();
        this.connectFuture = connectFuture;
        this.disconnectCallback = disconnectCallback;
    }

    /**
     * Synchronized, so it does not interleave with the subscription methods. Each pending future
     * is taken from its field before it is failed with BleCancelledException, so a late callback
     * finds an empty slot and only logs. connectFuture is dropped without being completed;
     * onConnectionStateChange, the only caller, has already taken and handled it.
     */
    private synchronized void cleanUp() {
        destroyed = true;
        SettableFuture<BluetoothGattCharacteristic> lastCharacteristicRead = this.lastCharacteristicRead;
        this.lastCharacteristicRead = null;
        this.lastCharacteristicReadRequested = null;
        if (null != lastCharacteristicRead &&
                !lastCharacteristicRead.isDone() &&
                !lastCharacteristicRead.isCancelled()) {
            lastCharacteristicRead.setException(new com.quarirex.blelib.BleError.BleCancelledException("Stopped"));
        }

        SettableFuture<Void> lastCharacteristicWrite = this.lastCharacteristicWrite;
        this.lastCharacteristicWrite = null;
        this.lastCharacteristicWriteRequested = null;
        if (null != lastCharacteristicWrite &&
                !lastCharacteristicWrite.isDone() &&
                !lastCharacteristicWrite.isCancelled()) {
            lastCharacteristicWrite.setException(new com.quarirex.blelib.BleError.BleCancelledException("Stopped"));
        }

        SettableFuture<Void> lastDescriptorWrite = this.lastDescriptorWrite;
        this.lastDescriptorWrite = null;
        this.lastDescriptorWriteRequested = null;
        if (null != lastDescriptorWrite &&
                !lastDescriptorWrite.isDone() &&
                !lastDescriptorWrite.isCancelled()) {
            lastDescriptorWrite.setException(new com.quarirex.blelib.BleError.BleCancelledException("Stopped"));
        }

        SettableFuture<BluetoothGattDescriptor> lastDescriptorRead = this.lastDescriptorRead;
        this.lastDescriptorRead = null;
        this.lastDescriptorReadRequested = null;
        if (null != lastDescriptorRead &&
                !lastDescriptorRead.isDone()  &&
                !lastDescriptorRead.isCancelled()) {
            lastDescriptorRead.setException(new com.quarirex.blelib.BleError.BleCancelledException("Stopped"));
        }

        SettableFuture<Void> discoverServicesFuture = this.discoverServicesFuture;
        this.discoverServicesFuture = null;
        this.disconnectCallback = null;
        if (null != discoverServicesFuture &&
                !discoverServicesFuture.isDone() &&
                !discoverServicesFuture.isCancelled()) {
            discoverServicesFuture.setException(new com.quarirex.blelib.BleError.BleCancelledException("Stopped"));
        }

        this.connectFuture = null;
        this.subscriptions = null;
    }

    /**
     * callback for characteristic update (could be from a subscription)
     */
    @Override
    public synchronized void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Only key presence is checked: a UUID whose callback set was emptied still passes and
        // simply reaches no callbacks.
        if (!subscriptions.containsKey(characteristic.getUuid().toString())) {
            Log.e(TAG, "UNREQUESTED CHARACTERISTIC - " + characteristic.getUuid() + " READ!!!");
            return;
        } else {
            logVerboseBLEEvent(gatt, characteristic, "Subscription value", true);

            Set<CharacteristicCallback> characteristicCallbacks = subscriptions.get(characteristic.getUuid().toString());
            for (CharacteristicCallback callback : characteristicCallbacks) {
                // Callbacks run on the thread delivering the GATT event while this object's
                // monitor is held. Java monitors are reentrant, so a callback may call the
                // synchronized subscription methods, but other threads calling them wait until all
                // callbacks return.
                callback.characteristicRead(characteristic.getValue());
            }
        }
    }


    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic,
                                     int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Matches on UUID alone, so a read of another characteristic sharing that UUID would also
        // complete the pending future; compareTo returns 0 exactly when the UUIDs are equal.
        if (null != lastCharacteristicReadRequested &&
                characteristic.getUuid().compareTo(lastCharacteristicReadRequested.getUuid()) == 0) {
            logVerboseBLEEvent(gatt, characteristic, "Characteristic read", true);

            // The field is cleared before completing, so a listener that runs inside set, such as
            // one on a direct executor, can issue the next requestRead without that request being
            // wiped afterwards.
            SettableFuture<BluetoothGattCharacteristic> lastCharacteristicRead = this.lastCharacteristicRead;
            this.lastCharacteristicRead = null;
            this.lastCharacteristicReadRequested = null;

            // 0 is BluetoothGatt.GATT_SUCCESS; any other status becomes the exception returned by
            // Util.mapGattError.
            if (status == 0) {
                // Non-null here, because requestRead sets the future and the requested
                // characteristic together.
                lastCharacteristicRead.set(characteristic);
            } else {
                lastCharacteristicRead.setException(Util.mapGattError(status));
            }
        } else { // ignored
            Log.w(TAG, "Ignored characteristic read - this (" + characteristic.getUuid().toString() +
                    ") was not that last characteristic we requested a read for! (" + (null != lastCharacteristicReadRequested ? lastCharacteristicReadRequested.getUuid().toString() : "") + ")");
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (null != lastCharacteristicWriteRequested &&
                characteristic.getUuid().compareTo(lastCharacteristicWriteRequested.getUuid()) == 0) {
            // Write events are logged without the value.
            logVerboseBLEEvent(gatt, characteristic, "Characteristic write", false);

            SettableFuture<Void> lastCharacteristicWrite = this.lastCharacteristicWrite;
            this.lastCharacteristicWrite = null;
            this.lastCharacteristicWriteRequested = null;

            if (status == 0) {
                lastCharacteristicWrite.set(null);
            } else {
                lastCharacteristicWrite.setException(Util.mapGattError(status));
            }
        } else { // ignored
            Log.w(TAG, "Ignored characteristic write - this (" + characteristic.getUuid().toString() +
                    ") was not that last characteristic we requested a write for! (" + (null != lastCharacteristicWriteRequested ? lastCharacteristicWriteRequested.getUuid().toString() : "") + ")");
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (abortedConnect) return;

        // Taken and cleared on every event, so only the first connection event can complete it; a
        // later reconnect creates no new helper.
        SettableFuture<SBDDeviceCallbackHelper> connectFuture = this.connectFuture;
        this.connectFuture = null;
        // Every state other than STATE_CONNECTED, including connecting and disconnecting, takes
        // the disconnect path.
        if (newState != BluetoothProfile.STATE_CONNECTED) {
            connected = false;
            // Disconnected
            if (null != gatt) {
                gatt.close();
            }
            if (null != connectFuture && !connectFuture.isDone() && !connectFuture.isCancelled()) {
                connectFuture.setException(Util.mapGattError(status));
            }

            // Read and cleared before the call, so the callback fires at most once.
            DisconnectCallback disconnectCallback = this.disconnectCallback;
            this.disconnectCallback = null;
            if (null != disconnectCallback) {
                disconnectCallback.onDisconnect();
            }

            // Runs after the disconnect callback, so pending futures are failed only once that
            // callback has returned.
            cleanUp();
        } else { // newState == BluetoothProfile.STATE_CONNECTED
            // connected
            if (null != gatt) {
                connected = true;
                // A helper is created only while an uncompleted connectFuture is still pending.
                if (null != connectFuture && !connectFuture.isDone() && !connectFuture.isCancelled()) {
                    SBDDeviceCallbackHelper helper = new SBDDeviceCallbackHelper(this, gatt);
                    connectFuture.set(helper);
                }
            }
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor,
                                 int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        if (null != lastDescriptorReadRequested &&
                descriptor.getUuid().compareTo(lastDescriptorReadRequested.getUuid()) == 0) {
            logVerboseBLEEvent(gatt, descriptor, "Descriptor read", true);
            SettableFuture<BluetoothGattDescriptor> lastDescriptorRead = this.lastDescriptorRead;
            this.lastDescriptorRead = null;
            this.lastDescriptorReadRequested = null;

            if (status == 0) {
                lastDescriptorRead.set(descriptor);

            } else {
                lastDescriptorRead.setException(Util.mapGattError(status));
            }
        } else { // ignored
            Log.w(TAG, "Ignored descriptor read - this (" + descriptor.getUuid().toString() +
                    ") was not that last descriptor we requested a read for! (" + (null != lastDescriptorReadRequested ? lastDescriptorReadRequested.getUuid().toString() : "") +
                    ")");
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor,
                                  int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (null != lastDescriptorWriteRequested &&
                descriptor.getUuid().compareTo(lastDescriptorWriteRequested.getUuid()) == 0) {
            logVerboseBLEEvent(gatt, descriptor, "Descriptor write", true);
            SettableFuture<Void> lastDescriptorWrite = this.lastDescriptorWrite;
            this.lastDescriptorWrite = null;
            this.lastDescriptorWriteRequested = null;
            if (status == 0) {
                lastDescriptorWrite.set(null);
            } else {
                lastDescriptorWrite.setException(Util.mapGattError(status));
            }
        } else { //ignored
            Log.w(TAG, "Ignored descriptor write - this (" + descriptor.getUuid().toString() +
                    ") was not that last descriptor we requested a write for! (" + (null != lastDescriptorWriteRequested ? lastDescriptorWriteRequested.getUuid().toString() : "") + ")");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // A discovery result with no pending request is logged and dropped.
        if (discoverServicesFuture == null) {
            Log.e(TAG, "SERVICES WERE READ BEFORE REQUESTING THEM?!");
            return;
        }
        // Cleared before completing, for the same reason as in the read and write callbacks.
        SettableFuture<Void> s = discoverServicesFuture;
        discoverServicesFuture = null;
        if (status == 0) {
            s.set(null);
        } else {
            s.setException(Util.mapGattError(status));
        }
    }

    /**
     * Notifications are switched off on gatt only when the last callback for that UUID is removed;
     * the empty set stays in subscriptions. Removing an unknown callback or UUID changes nothing.
     */
    public synchronized void removeCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, CharacteristicCallback callback) {
        if (destroyed) return;
        String key = characteristic.getUuid().toString();
        if (subscriptions.containsKey(key)) {
            subscriptions.get(key).remove(callback);
            if (subscriptions.get(key).size() < 1) {
                gatt.setCharacteristicNotification(characteristic, false);
            } // else we don't remove in case something still wants notifications
        } // else ignore
    }

    /**
     * Only records the callback; this method does not call setCharacteristicNotification. Adding
     * the same callback twice keeps one entry, because a Set holds no duplicates.
     */
    public synchronized void requestCharacteristicNotification(BluetoothGattCharacteristic characteristic, CharacteristicCallback callback) {
        if (destroyed) return ;
        String key = characteristic.getUuid().toString();
        // Check and put run under this object's lock, so two synchronized calls cannot both create
        // a set for one key.
        if (!subscriptions.containsKey(key)) {
           subscriptions.put(key, ConcurrentSetFactory.create());
        }

        subscriptions.get(key).add(callback);
    }

    public FluentFuture<BluetoothGattDescriptor> requestDescriptorRead(BluetoothGattDescriptor descriptor) {
        // A pending request is only logged and then replaced below; this class keeps no reference
        // to the earlier future.
        if (null != lastDescriptorRead) {
            Log.wtf(TAG, "LAST DESCRIPTOR READ WAS NOT FINISHED!");
        }

        // Checked after the warning, so a closed manager still logs an unfinished request before
        // failing.
        if (destroyed) {
            return (FluentFuture) Futures.immediateFailedFuture(new BleOperationError("This device is closed"));
        }


        final BluetoothGattDescriptor descriptorWrite = descriptor;

        // The future is registered only here, so this must be called before the GATT operation is
        // issued; a callback arriving with no pending request is logged and ignored.
        lastDescriptorRead = SettableFuture.create();
        lastDescriptorReadRequested = descriptorWrite;
        return lastDescriptorRead;
    }

    public FluentFuture<Void> requestDescriptorWrite(BluetoothGattDescriptor descriptor) {
        if (null != lastDescriptorWrite) {
            Log.wtf(TAG, "LAST READ WAS NOT FINISHED!");
        }

        if (destroyed) {
            return (FluentFuture) Futures.immediateFailedFuture(new BleOperationError("This device is closed"));
        }


        final BluetoothGattDescriptor descriptorWrite = descriptor;

        // Same rule as requestDescriptorRead: register here before issuing the descriptor write.
        lastDescriptorWriteRequested = descriptorWrite;
        lastDescriptorWrite = SettableFuture.create();
        return lastDescriptorWrite;
    }

    public FluentFuture<Void> requestDiscoverServices() {
        if (null != discoverServicesFuture) {
            Log.wtf(TAG, "LAST READ WAS NOT FINISHED!?!");
        }

        if (destroyed) {
            return (FluentFuture) Futures.immediateFailedFuture(new BleOperationError("This device is closed"));
        }

        // Discovery has no target, so the next onServicesDiscovered completes this future,
        // whatever triggered it.
        discoverServicesFuture = SettableFuture.create();
        return discoverServicesFuture;
    }

    public FluentFuture<BluetoothGattCharacteristic> requestRead(BluetoothGattCharacteristic characteristic) {
        if (null != lastCharacteristicRead) {
            Log.wtf(TAG, "LAST READ WAS NOT FINISHED!");
        }

        if (destroyed) {
             return (FluentFuture) Futures.immediateFailedFuture(new BleOperationError("This device is closed"));
        }


        final BluetoothGattCharacteristic characteristicWrite = characteristic;

        // Register before issuing the GATT read, for the reason given in requestDescriptorRead.
        lastCharacteristicRead = SettableFuture.create();
        lastCharacteristicReadRequested = characteristicWrite;
        return lastCharacteristicRead;
    }

    public FluentFuture<Void> requestWrite(BluetoothGattCharacteristic characteristic) {
        if (null != lastCharacteristicWrite) {
            Log.e(TAG, "LAST WRITE WAS NOT FINISHED!");
        }

        if (destroyed) {
             return (FluentFuture) Futures.immediateFailedFuture(new BleOperationError("This device is closed"));
        }

        final BluetoothGattCharacteristic characteristicWrite = characteristic;

        // Replaces any pending write future; onCharacteristicWrite completes only the newest one.
        lastCharacteristicWrite = SettableFuture.create();
        lastCharacteristicWriteRequested = characteristicWrite;
        return lastCharacteristicWrite;
    }

    /**
     * Cannot be cleared; after this call every connection event is ignored.
     */
    public void setAbortedConnect() {
        abortedConnect = true;
    }

    private void logVerboseBLEEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String description, boolean includeValue) {
        // The value is printed as lowercase hex only when asked for and non-null; for example,
        // bytes 0x0A and 0xFF print as 0aff.
        boolean _includeValue = characteristic.getValue() != null && includeValue;
        Log.v(TAG, String.format("Ble EVENT: Device %s%s\n\t%s\n\tCharacteristic %s%s",
                gatt.getDevice().getName(),
                gatt.getDevice().getAddress(),
                description,
                characteristic.getUuid().toString(),
                _includeValue ? "\n\t" + "Value 0x" + BaseEncoding.base16().lowerCase().encode(characteristic.getValue()) : "")
        );
    }
    /**
     * Same layout for descriptors, using the descriptor's UUID and value.
     */
    private void logVerboseBLEEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, String description, boolean includeValue) {
        boolean _includeValue = descriptor.getValue() != null && includeValue;
        Log.v(TAG, String.format("Ble EVENT: Device %s%s\n\t%s\n\tCharacteristic %s%s",
                gatt.getDevice().getName(),
                gatt.getDevice().getAddress(),
                description,
                descriptor.getUuid().toString(),
                _includeValue ? "\n\t" + "Value 0x" + BaseEncoding.base16().lowerCase().encode(descriptor.getValue()) :""
                )
        );
    }


}
