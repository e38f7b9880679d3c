/*
 * Wraps one Bluetooth LE peripheral and turns each GATT operation into a Guava future chain.
 * Name-based requests look up the service and characteristic UUIDs in the device definition and
 * wait on a cached service-discovery future. That future waits on a cached connection future, and
 * the work is then handed to the shared manager through throttledEnqueueTask, which spaces
 * operations by the definition's throttle delay. Connection state is held in the
 * connected/connecting flags and the three cached futures, and onDisconnect clears all of them so
 * the next non-"alreadyConnected" request starts a fresh connect. Listeners are told when
 * connecting starts, after connecting (pre-connect hooks first, one after another) and on
 * disconnect, while destroy blocks any new connect.
 */
package com.quarirex.bledevicelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleError.BleOperationError;
import com.quarirex.blelib.BleTask;
import com.quarirex.blelib.Constants;
import com.quarirex.blelib.SBDBleManager;
import com.quarirex.blelib.SBDDeviceCallbackHelper;
import com.quarirex.blelib.tasks.BleBondTask;
import com.quarirex.blelib.tasks.BleConnectTask;
import com.quarirex.blelib.tasks.BleDescriptorReadTask;
import com.quarirex.blelib.tasks.BleDiscoverServicesTask;
import com.quarirex.blelib.tasks.BleReadTask;
import com.quarirex.blelib.tasks.BleSubTask;
import com.quarirex.blelib.tasks.BleWriteTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.HelperPassThrough;
import unnamed.ValueTransform;
import unnamed.ExceptionFunction;

public class SBDBleDevice {

    public static final String TAG = "BLEDevice";

    /**
     * Source of the service and characteristic UUIDs looked up by name, of the display name used
     * in poll logs, and of operationThrottleDelay.
     */
    public final DeviceDefinition deviceDefinition;
    /**
     * Set to null by destroy and by every disconnect; getConnectFuture then takes a supplied
     * replacement or rebuilds it from address through the default adapter.
     */
    public BluetoothDevice bluetoothDevice;
    /**
     * Captured at construction so the device can still be logged and looked up again after
     * bluetoothDevice has been set to null.
     */
    public String address;
    /**
     * Volatile because the polling loops read it from Timer threads and thread-pool callbacks.
     */
    public volatile boolean connected = false;
    public boolean destroyed = false;
    public boolean connecting = false;
    public final String uniqueID;
    /**
     * Raw connect-task future; non-null means a connection is in progress or up, and it is what
     * every "alreadyConnected" request is served from.
     */
    public FluentFuture<SBDDeviceCallbackHelper> connectFuture = null;
    /**
     * The same connection, but completing only after all pre-connect hooks and on-connect
     * listeners have run; callers that don't ask for the unmodified future get this one.
     */
    public FluentFuture<SBDDeviceCallbackHelper> connectFutureWithCallbacks = null;
    /**
     * One discovery per connection, shared by all name-based reads, writes and subscriptions;
     * onDisconnect sets it back to null.
     */
    public FluentFuture<SBDDeviceCallbackHelper> discoverServicesFuture = null;
    public boolean inDfuMode = false;
    /**
     * Unlike the other three lists, destroy neither clears nor nulls this one.
     */
    public ArrayList<OnDisconnectCallback> onDisconnectCallbacks = new ArrayList<>();
    public ArrayList<OnConnectCallback> onConnectCallbacks = new ArrayList<>();
    public ArrayList<PreOnConnectCallback> preOnConnectCallbacks = new ArrayList<>();
    public ArrayList<OnConnectingCallback> onConnectingCallbacks = new ArrayList<>();
    /**
     * Weak, so if the context has been collected, new connect attempts fail with a BleError
     * instead of keeping it alive.
     */
    public final WeakReference<Context> context;
    /**
     * One instance shared by every throttled task of this device; throttledEnqueueTask rewrites
     * its startTime after each task succeeds.
     */
    public final BleTask.DeferredStartTime deferredStartTime = new BleTask.DeferredStartTime();


    /**
     * Reads the address right away, so bluetoothDevice must not be null here.
     */
    public SBDBleDevice(WeakReference<Context> context, DeviceDefinition deviceDefinition, BluetoothDevice bluetoothDevice, String mDeviceId) {
        this.context = context;
        this.deviceDefinition = deviceDefinition;
        this.bluetoothDevice = bluetoothDevice;
        address = bluetoothDevice.getAddress();
        uniqueID = mDeviceId;
    }

    /**
     * No duplicate check: a listener added twice is called twice.
     */
    public void addOnConnectListener(OnConnectCallback onConnectCallback) {
        onConnectCallbacks.add(onConnectCallback);
    }

    public void addOnConnectingListener(OnConnectingCallback onConnectingCallback) {
        onConnectingCallbacks.add(onConnectingCallback);
    }

    public void addOnDisconnectListener(OnDisconnectCallback onDisconnectCallback) {
        onDisconnectCallbacks.add(onDisconnectCallback);
    }

    public void addPreOnConnectListener(PreOnConnectCallback preOnConnectCallback) {
        preOnConnectCallbacks.add(preOnConnectCallback);
    }

    /**
     * Connects first if there is no connection (alreadyConnected is false) and takes the raw
     * connect future, so bonding does not wait for the connect listeners. If the bond task fails,
     * the device is disconnected instead, and because disconnect's future always succeeds with
     * null, the returned future then succeeds with null rather than failing.
     */
    public FluentFuture<Void> bond(final boolean unBond) {
        return getConnectFuture(false, true).transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, Void>() {
            @Override
            public ListenableFuture<Void> apply(SBDDeviceCallbackHelper helper) {
                return throttledEnqueueTask(new BleBondTask(helper.getGatt().getDevice(), context.get(), unBond)).catchingAsync(Exception.class, new AsyncFunction<Exception, Void>() {
                    @Override
                    public ListenableFuture<Void> apply(Exception e) {
                        return disconnect();
                    }
                }, AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * destroyed is set first so that onDisconnect skips its listeners and an onConnect that lands
     * later disconnects at once. A connect still in progress is not cancelled here; it is dropped
     * when it completes.
     */
    public void destroy() {
        destroyed = true;
        if (onConnectCallbacks != null) onConnectCallbacks.clear();
        onConnectCallbacks = null;
        if (preOnConnectCallbacks != null) preOnConnectCallbacks.clear();
        preOnConnectCallbacks = null;
        if (onConnectingCallbacks != null) onConnectingCallbacks.clear();
        onConnectingCallbacks = null;
        bluetoothDevice = null;
        if (connected) disconnect();
    }

    /**
     * Passes alreadyConnected so it never starts a connection. With no connection, the chain fails
     * at once, and the catching branch still runs onDisconnect, so state is always reset and the
     * returned future always succeeds with null. The new Exception only records the caller's stack
     * in the log.
     */
    public FluentFuture<Void> disconnect() {
        Log.e(TAG, "Device " + address + " disconnecting!", new Exception());
        return getConnectFuture(true, true)
                .transform(new ValueTransform<SBDDeviceCallbackHelper, Void>() {
            @Override
            public Void apply(SBDDeviceCallbackHelper helper) {
                // the gatt reports its disconnect later, maybe after a new connect: only this call resets
                helper.getBluetoothGattCallbackManager().disconnectCallback = null;
                helper.getGatt().disconnect();
                Log.i(TAG, "Device " + helper.getGatt().getDevice().getAddress() + " disconnected.");
                onDisconnect();
                return null;
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR)
                .catching(Exception.class, new ValueTransform<Exception, Void>() {
                    @Override
                    public Void apply(Exception e) {
                        Log.e(TAG, "Trying to disconnect - device was not connected?!", e);
                        onDisconnect();
                        return null;
                    }
                }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the with-callbacks future; -1 selects the connect task without an explicit timeout.
     */
    public FluentFuture<SBDDeviceCallbackHelper> getConnectFuture(boolean alreadyConnected) {
        return getConnectFuture(alreadyConnected, -1, false, null);
    }

    /**
     * Returns the cached discovery if there is one. Otherwise it takes the raw connect future, so
     * that reads issued from inside a pre-connect hook don't wait on the callback chain they are
     * part of.
     */
    public FluentFuture<SBDDeviceCallbackHelper> getDiscoverServicesFuture() {
        if (discoverServicesFuture != null) {
            return discoverServicesFuture;
        }

        FluentFuture<SBDDeviceCallbackHelper> connectFuture = getConnectFuture(true, true);
        // not connected (a request after a disconnect): no connection to cache a discovery for
        if (this.connectFuture == null) {
            return connectFuture;
        }

        if (connectFuture != null) {
            // Runs on the direct executor once connected; caching the result means all later
            // name-based operations on this connection share this one discovery.
            discoverServicesFuture = connectFuture.transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, SBDDeviceCallbackHelper>() {
                @Override
                public ListenableFuture<SBDDeviceCallbackHelper> apply(SBDDeviceCallbackHelper helper) {
                    return throttledEnqueueTask(new BleDiscoverServicesTask(helper));
                }
            }, Constants.directExecutor);

            return discoverServicesFuture;
        } else {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Discovering services after device was destroyed"));
        }
    }

    public ArrayList<OnConnectCallback> getOnConnectCallbacks() {
        return onConnectCallbacks;
    }

    public ArrayList<OnConnectingCallback> getOnConnectingCallbacks() {
        return onConnectingCallbacks;
    }

    public ArrayList<OnDisconnectCallback> getOnDisconnectCallbacks() {
        return onDisconnectCallbacks;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    /**
     * Never connects: with no connection it fails with "Was not connected".
     */
    public FluentFuture<Boolean> isBonded() {
        return getConnectFuture(true, true).transform(helper -> helper.getGatt().getDevice().getBondState() == BluetoothDevice.BOND_BONDED, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isInDfuMode() {
        return inDfuMode;
    }

    /**
     * Reads once and hands the value to the callback, then arms a fresh one-shot Timer. Its task
     * reads again and re-applies this same function, so the loop continues one read per
     * pollRateMilliseconds. It stops when the device is not connected at scheduling or run time,
     * or on the first failed read after the first one, which is only logged. The returned future
     * completes after the first read only, and fails if that first read fails.
     */
    public FluentFuture<Void> pollCharacteristic(final String serviceName, final String characteristicName, final BlePollReadCallback callback, final int pollRateMilliseconds) {
        return readCharacteristic(serviceName, characteristicName).transform(new ValueTransform<byte[], Void>() {
            @Override
            public Void apply(byte[] characteristic) {
                final ValueTransform<byte[], Void> readCallback = this;

                callback.onRead(characteristic);

                if (connected) {
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // The Timer serves a single task, so it is cancelled straight away to
                            // end its thread; the next round creates its own.
                            timer.cancel();
                            if (!connected) {
                                Log.d(TAG, String.format("Ending poll for device due to disconnect - %s", deviceDefinition.name));
                                return;
                            }

                            readCharacteristic(serviceName, characteristicName).addCallback(new FutureCallback<byte[]>() {
                                @Override
                                public void onFailure(Throwable t) {
                                    Log.e(TAG, String.format("Failed to poll for device %s!", deviceDefinition.name), t);
                                }

                                @Override
                                public void onSuccess(byte[] characteristic) {
                                    // Re-enters the enclosing function: the callback is invoked
                                    // and the next round is scheduled.
                                    readCallback.apply(characteristic);
                                }
                            }, AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    };

                    timer.schedule(task, pollRateMilliseconds);
                } else {
                    Log.d(TAG, String.format("Ending poll for device due to disconnect - %s", deviceDefinition.name));
                }

                return null;
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An unknown service or characteristic name, or a service the device lacks, throws inside the
     * function, which fails the returned future instead of escaping to the caller.
     */
    public FluentFuture<byte[]> readCharacteristic(final String serviceName, final String characteristicName) {
        FluentFuture<SBDDeviceCallbackHelper> helper = getDiscoverServicesFuture();

        if (helper != null) {
            return helper.transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, byte[]>() {
                @Override
                public ListenableFuture<byte[]> apply(SBDDeviceCallbackHelper helper) {
                    BluetoothGattCharacteristic characteristic = helper.getGatt()
                            .getService(UUID.fromString(deviceDefinition.serviceByName.get(serviceName).uuid))
                            .getCharacteristic(UUID.fromString(deviceDefinition.serviceByName.get(serviceName)
                                    .characteristicsByName
                                    .get(characteristicName).uuid));

                    return readCharacteristic(helper, characteristic);
                }
            }, Constants.directExecutor);
        } else {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Reading characteristic after device was destroyed"));
        }
    }

    /**
     * The read task completes with the characteristic itself; the bytes are taken from getValue
     * once it has completed.
     */
    public FluentFuture<byte[]> readCharacteristic(SBDDeviceCallbackHelper callbackHelper, BluetoothGattCharacteristic characteristic) {
        return throttledEnqueueTask(new BleReadTask(callbackHelper, characteristic)).transform(new ValueTransform<BluetoothGattCharacteristic, byte[]>() {
            @Override
            public byte[] apply(BluetoothGattCharacteristic characteristic) {
                return characteristic.getValue();
            }
        }, Constants.directExecutor);
    }

    /**
     * Checks for the manager up front; the descriptor bytes are decoded with the platform default
     * charset.
     */
    public FluentFuture<String> readDescriptor(SBDDeviceCallbackHelper callbackHelper, BluetoothGattDescriptor descriptor) {
        SBDBleManager bleManager = SBDDeviceManager.getInstance().getBleManager();

        if (bleManager == null) {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Reading descriptor after device was destroyed"));
        }

        return throttledEnqueueTask(new BleDescriptorReadTask(callbackHelper, descriptor)).transform(new ValueTransform<BluetoothGattDescriptor, String>() {
            @Override
            public String apply(BluetoothGattDescriptor descriptor) {
                return new String(descriptor.getValue());
            }
        }, Constants.directExecutor);
    }

    public void removeOnConnectListener(OnConnectCallback onConnectCallback) {
        onConnectCallbacks.remove(onConnectCallback);
    }

    public void removeOnConnectingListener(OnConnectingCallback onConnectingCallback) {
        onConnectingCallbacks.remove(onConnectingCallback);
    }

    public void removeOnDisconnectListener(OnDisconnectCallback onDisconnectCallback) {
        onDisconnectCallbacks.remove(onDisconnectCallback);
    }

    public void removePreOnConnectListener(PreOnConnectCallback preOnConnectCallback) {
        preOnConnectCallbacks.remove(preOnConnectCallback);
    }

    /**
     * The removal is wrapped in a task so that it runs in queue order behind pending operations
     * and is subject to the throttle. The chain's future is discarded, so when there is no
     * connection, nothing happens and no error reaches the caller.
     */
    public void removeSubNotify(final BluetoothGattCharacteristic characteristic, final BleSubTask.CharacteristicCallback callback) {
        getConnectFuture(true, true).transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, Void>() {
            @Override
            public ListenableFuture<Void> apply(final SBDDeviceCallbackHelper device) {
                return throttledEnqueueTask(new BleTask<Void>() {
                    @Override
                    public boolean start() {
                        device.getBluetoothGattCallbackManager().removeCharacteristicNotification(device.getGatt(), characteristic, callback);

                        // The task completes its own future before returning, because no GATT
                        // callback will arrive for this operation.
                        _getSettableFuture().set(null);

                        return true;
                    }

                    @Override
                    public String getName() {
                        return "Remove BLE SUB";
                    }
                });
            }
        }, Constants.directExecutor);
    }

    public void setInDfuMode(boolean inDfuMode) {
        this.inDfuMode = inDfuMode;
    }

    /**
     * Resolves UUIDs the same way as readCharacteristic, then subscribes once discovery is done.
     */
    public FluentFuture<SubNotifyRemover> subNotify(final String serviceName, final String characteristicName, final BleSubTask.CharacteristicCallback callback) {
        FluentFuture<SBDDeviceCallbackHelper> helper = getDiscoverServicesFuture();

        if (helper != null) {
            return helper.transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, SubNotifyRemover>() {
                @Override
                public ListenableFuture<SubNotifyRemover> apply(SBDDeviceCallbackHelper helper) {
                    BluetoothGattCharacteristic characteristic = helper.getGatt()
                            .getService(UUID.fromString(deviceDefinition.serviceByName.get(serviceName).uuid))
                            .getCharacteristic(UUID.fromString(deviceDefinition.serviceByName.get(serviceName)
                                    .characteristicsByName
                                    .get(characteristicName).uuid));

                    return subNotify(helper, characteristic, callback);
                }
            }, Constants.directExecutor);
        } else {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Subscribing to characteristic after device was destroyed"));
        }
    }

    /**
     * The remover is only produced after the subscription task succeeds. Calling it removes the
     * callback directly on the caller's thread, unlike removeSubNotify, which queues the removal.
     */
    public FluentFuture<SubNotifyRemover> subNotify(final SBDDeviceCallbackHelper callbackHelper, final BluetoothGattCharacteristic characteristic,
                                                    final BleSubTask.CharacteristicCallback newCallback) {
        return throttledEnqueueTask(new BleSubTask(callbackHelper, characteristic, newCallback)).transform(new ValueTransform<Void, SubNotifyRemover>() {
            @Override
            public SubNotifyRemover apply(Void aVoid) {
                return new SubNotifyRemover() {
                    @Override
                    public void removeSubNotify() {
                        callbackHelper.getBluetoothGattCallbackManager().removeCharacteristicNotification(callbackHelper.getGatt(), characteristic, newCallback);
                    }
                };
            }
        }, Constants.directExecutor);
    }

    /**
     * Byte-array write by names; an unknown name fails the returned future as in
     * readCharacteristic.
     */
    public FluentFuture<Void> writeCharacteristic(final String serviceName, final String characteristicName, final byte[] data) {
        FluentFuture<SBDDeviceCallbackHelper> helper = getDiscoverServicesFuture();

        if (helper != null) {
            return helper.transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, Void>() {
                @Override
                public ListenableFuture<Void> apply(SBDDeviceCallbackHelper helper) {
                    BluetoothGattCharacteristic characteristic = helper.getGatt()
                            .getService(UUID.fromString(deviceDefinition.serviceByName.get(serviceName).uuid))
                            .getCharacteristic(UUID.fromString(deviceDefinition.serviceByName.get(serviceName)
                                    .characteristicsByName
                                    .get(characteristicName).uuid));

                    return writeCharacteristic(helper, characteristic, data);
                }
            }, Constants.directExecutor);
        } else {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Reading characteristic after device was destroyed"));
        }
    }

    /**
     * Byte-array write through the throttled queue; the future completes when the write task does.
     */
    public FluentFuture<Void> writeCharacteristic(final SBDDeviceCallbackHelper callbackHelper, final BluetoothGattCharacteristic characteristic, final byte[] data) {
        return throttledEnqueueTask(new BleWriteTask(callbackHelper, characteristic, data));
    }

    /**
     * Integer write, with formatType and offset passed unchanged to the write task.
     */
    public FluentFuture<Void> writeCharacteristic(String serviceName, String characteristicName, int data, int formatType, int offset) {
        FluentFuture<SBDDeviceCallbackHelper> helper = getDiscoverServicesFuture();

        if (helper != null) {
            return helper.transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, Void>() {
                @Override
                public ListenableFuture<Void> apply(SBDDeviceCallbackHelper helper) {
                    BluetoothGattCharacteristic characteristic = helper.getGatt()
                            .getService(UUID.fromString(deviceDefinition.serviceByName.get(serviceName).uuid))
                            .getCharacteristic(UUID.fromString(deviceDefinition.serviceByName.get(serviceName)
                                    .characteristicsByName
                                    .get(characteristicName).uuid));

                    return writeCharacteristic(helper, characteristic, data, formatType, offset);
                }
            }, Constants.directExecutor);
        } else {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Reading characteristic after device was destroyed"));
        }
    }

    public FluentFuture<Void> writeCharacteristic(SBDDeviceCallbackHelper callbackHelper, BluetoothGattCharacteristic characteristic, int data, int formatType, int offset) {
        return throttledEnqueueTask(new BleWriteTask(callbackHelper, characteristic, data, formatType, offset));
    }

    /**
     * Write built from mantissa and exponent, with formatType and offset passed unchanged to the
     * write task.
     */
    public FluentFuture<Void> writeCharacteristic(String serviceName, String characteristicName, int mantissa, int exponent, int formatType, int offset) {
        FluentFuture<SBDDeviceCallbackHelper> helper = getDiscoverServicesFuture();

        if (helper != null) {
            return helper.transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, Void>() {
                @Override
                public ListenableFuture<Void> apply(SBDDeviceCallbackHelper helper) {
                    BluetoothGattCharacteristic characteristic = helper.getGatt()
                            .getService(UUID.fromString(deviceDefinition.serviceByName.get(serviceName).uuid))
                            .getCharacteristic(UUID.fromString(deviceDefinition.serviceByName.get(serviceName)
                                    .characteristicsByName
                                    .get(characteristicName).uuid));

                    return writeCharacteristic(helper, characteristic, mantissa, exponent, formatType, offset);
                }
            }, Constants.directExecutor);

        } else {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Reading characteristic after device was destroyed"));
        }
    }

    public FluentFuture<Void> writeCharacteristic(SBDDeviceCallbackHelper callbackHelper, BluetoothGattCharacteristic characteristic, int mantissa, int exponent, int formatType, int offset) {
        return throttledEnqueueTask(new BleWriteTask(callbackHelper, characteristic, mantissa, exponent, formatType, offset));
    }

    /**
     * A timeout of zero or less selects the connect task with no explicit timeout.
     */
    public FluentFuture<SBDDeviceCallbackHelper> getConnectFuture(boolean alreadyConnected, int connectionTimeoutMS) {
        return getConnectFuture(alreadyConnected, connectionTimeoutMS, false, null);
    }

    public FluentFuture<SBDDeviceCallbackHelper> getConnectFuture(boolean alreadyConnected, int connectionTimeoutMS, BluetoothDevice bluetoothDevice) {
        return getConnectFuture(alreadyConnected, connectionTimeoutMS, false, bluetoothDevice);
    }

    /**
     * Internal callers pass fetchUnmodifiedFuture = true to get the raw connect future without
     * waiting on the connect callbacks.
     */
    private FluentFuture<SBDDeviceCallbackHelper> getConnectFuture(boolean alreadyConnected, boolean fetchUnmodifiedFuture) {
        return getConnectFuture(alreadyConnected, -1, fetchUnmodifiedFuture, null);
    }

    /**
     * An existing connection wins: its future is returned, and the timeout and any
     * newBluetoothDevice are ignored. Otherwise "alreadyConnected" callers and destroyed devices
     * fail at once. The connecting listeners fire before the checks on the manager, the context
     * and the device, so they fire even when those checks then fail.
     */
    public FluentFuture<SBDDeviceCallbackHelper> getConnectFuture(boolean alreadyConnected, int connectionTimeoutMS, boolean fetchUnmodifiedFuture, BluetoothDevice newBluetoothDevice) {
        if (connectFuture != null) {
            return fetchUnmodifiedFuture ? connectFuture : connectFutureWithCallbacks;
        }

        if (alreadyConnected) {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Was not connected"));
        } else if (destroyed) {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Device was destroyed"));
        } else {
            onConnecting();
        }

        SBDBleManager bleManager = SBDDeviceManager.getInstance().getBleManager();
        Context context = this.context.get();

        if (newBluetoothDevice != null) {
            bluetoothDevice = newBluetoothDevice;
        } else if (bluetoothDevice == null && context != null) {
            // Rebuilt from the saved address after a disconnect or destroy set the device to null.
            bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        }

        if (bleManager != null && context != null && bluetoothDevice != null) {
            if (connectionTimeoutMS > 0) {
                connectFuture = createConnectTask(bleManager, context, connectionTimeoutMS);
            } else {
                connectFuture = createConnectTask(bleManager, context);
            }

            // The callback chain runs on the thread pool; this future fails if any pre-connect
            // hook or listener step fails.
            connectFutureWithCallbacks = connectFuture.transformAsync(helper -> chainConnectCallbacks(helper), AsyncTask.THREAD_POOL_EXECUTOR);

            return fetchUnmodifiedFuture ? connectFuture : connectFutureWithCallbacks;
        } else {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Connecting to device after device was destroyed"));
        }
    }

    /**
     * The connect task goes straight to the manager without the throttle. Its disconnect callback
     * routes a link loss into onDisconnect, so state and caches are reset even when the loss was
     * not requested.
     */
    private FluentFuture<SBDDeviceCallbackHelper> createConnectTask(SBDBleManager bleManager, Context context) {
        BleTask<SBDDeviceCallbackHelper> makeConnectTask = new BleConnectTask(bluetoothDevice, context, new BleConnectTask.DisconnectCallback() {
            @Override
            public void onDisconnect() {
                SBDBleDevice.this.onDisconnect();
            }
        });

        bleManager.enqueueTask(makeConnectTask);

        return makeConnectTask.getFuture();
    }

    /**
     * Same as the overload above, but with the given timeout passed to the connect task.
     */
    private FluentFuture<SBDDeviceCallbackHelper> createConnectTask(SBDBleManager bleManager, Context context, int connectionTimeoutMS) {
        BleTask<SBDDeviceCallbackHelper> makeConnectTask = new BleConnectTask(bluetoothDevice, context, new BleConnectTask.DisconnectCallback() {
            @Override
            public void onDisconnect() {
                SBDBleDevice.this.onDisconnect();
            }
        }, connectionTimeoutMS);

        bleManager.enqueueTask(makeConnectTask);

        return makeConnectTask.getFuture();
    }

    /**
     * If a discovery is already cached, it is returned and scanForeverTimeoutMS is ignored.
     */
    public FluentFuture<SBDDeviceCallbackHelper> getDiscoverServicesFuture(final int scanForeverTimeoutMS) {
        if (discoverServicesFuture != null) {
            return discoverServicesFuture;
        }

        FluentFuture<SBDDeviceCallbackHelper> connectFuture = getConnectFuture(true, true);
        // not connected: no connection to cache a discovery for
        if (this.connectFuture == null) {
            return connectFuture;
        }

        if (connectFuture != null) {
            discoverServicesFuture = connectFuture.transformAsync(new AsyncFunction<SBDDeviceCallbackHelper, SBDDeviceCallbackHelper>() {
                @Override
                public ListenableFuture<SBDDeviceCallbackHelper> apply(SBDDeviceCallbackHelper helper) {
                    return throttledEnqueueTask(new BleDiscoverServicesTask(helper, scanForeverTimeoutMS));
                }
            }, Constants.directExecutor);

            return discoverServicesFuture;
        } else {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Discovering services after device was destroyed"));
        }
    }

    /**
     * Iterates a copy so a listener can remove itself during notification without a
     * ConcurrentModificationException. The argument is ignored and null is returned so that this
     * fits a transform step.
     */
    private Object notifyOnConnect(Object o) {
        for (OnConnectCallback onConnectCallback : new ArrayList<OnConnectCallback>(onConnectCallbacks)) {
            onConnectCallback.onConnect();
        }

        return null;
    }

    /**
     * The with-callbacks future therefore completes only after the onConnect chain does, and fails
     * when that chain fails.
     */
    private ListenableFuture<SBDDeviceCallbackHelper> chainConnectCallbacks(final SBDDeviceCallbackHelper helper) {
        return onConnect().transform(new HelperPassThrough(helper), Constants.directExecutor);
    }

    /**
     * The flags are set before the destroyed check. A device destroyed during connecting is
     * disconnected and the chain fails. Hooks run one after another on a snapshot of the list:
     * with hooks A and B, A's future must succeed before B.onConnect is called, and then
     * notifyOnConnect runs. If any step fails, the later steps are skipped and disconnectWithError
     * disconnects.
     */
    private FluentFuture<?> onConnect() {
        connected = true;
        connecting = false;

        if (destroyed) {
            disconnect();
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Already shut down"));
        }

        FluentFuture result = (FluentFuture) Futures.immediateFuture(null);

        for (PreOnConnectCallback preOnConnectCallback : new ArrayList<>(preOnConnectCallbacks)) {
            result = result.transformAsync(o -> preOnConnectCallback.onConnect(), AsyncTask.THREAD_POOL_EXECUTOR);
        }

        result = result.transform(o -> notifyOnConnect(o), AsyncTask.THREAD_POOL_EXECUTOR).catchingAsync(Exception.class, e -> disconnectWithError((Exception) e), AsyncTask.THREAD_POOL_EXECUTOR);

        return result;
    }

    /**
     * Iterates the live list rather than a copy, so a listener must not add or remove listeners
     * from inside onConnecting.
     */
    private void onConnecting() {
        connected = false;
        connecting = true;

        if (destroyed) {
            return;
        }

        for (OnConnectingCallback onConnectingCallback : onConnectingCallbacks) {
            onConnectingCallback.onConnecting();
        }
    }

    /**
     * Waits for the disconnect to finish, then passes the original exception to ExceptionFunction.
     */
    private ListenableFuture disconnectWithError(Exception e) {
        return disconnect().transformAsync(new ExceptionFunction(e), Constants.directExecutor);
    }

    /**
     * Clearing all three futures makes the next request reconnect and rediscover. Setting the
     * device to null makes getConnectFuture rebuild it from address. Listeners are notified from a
     * copy, and not at all after destroy.
     */
    private void onDisconnect() {
        connected = false;
        connecting = false;
        discoverServicesFuture = null;
        connectFuture = null;
        connectFutureWithCallbacks = null;
        bluetoothDevice = null;

        if (destroyed) {
            return;
        }

        for (OnDisconnectCallback onDisconnectCallback : new ArrayList<>(onDisconnectCallbacks)) {
            onDisconnectCallback.onDisconnect();
        }
    }

    /**
     * Polls until pollDurationMS has elapsed, or forever if it is negative. For example, with a
     * rate of 500 and a duration of 2000, reads run about every 500 ms plus read time, and the
     * first read that completes after the end time ends the poll without being delivered. All
     * rounds share one Timer, and the future fails with "Not connected" if a round starts while
     * disconnected.
     */
    public PollCharacteristicMonitor pollCharacteristic(final String serviceName, final String characteristicName, final BlePollReadCallback callback, final int pollRateMilliseconds, int pollDurationMS) {
        final SettableFuture<Void> future = SettableFuture.create();
        final AtomicBoolean polling = new AtomicBoolean(true);
        final long endTime = new Date().getTime() + pollDurationMS;
        final boolean pollForever = pollDurationMS < 0;
        final AtomicInteger sequentialFailures = new AtomicInteger(0);

        FluentFuture<Void> pollFuture = FluentFuture.from(future);

        final Timer timer = new Timer();

        // The failure is turned into null so that the timer is cancelled whether the poll ends
        // normally or with an error.
        pollFuture.catching(Exception.class, e -> null, Constants.directExecutor)
                .transform(v -> {
                    timer.cancel();
                    return null;
                }, AsyncTask.THREAD_POOL_EXECUTOR);

        // Runs the first round at once on the caller's thread; later rounds re-run this same
        // Runnable from the Timer.
        new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    future.setException(new BleOperationError("Not connected"));
                    polling.set(false);
                    return;
                }

                final Runnable task = this;

                readCharacteristic(serviceName, characteristicName).addCallback(new FutureCallback<byte[]>() {
                    @Override
                    public void onFailure(Throwable e) {
                        // stopPoll only clears the flag, so the poll ends successfully here on the
                        // next read result, whether it succeeded or failed.
                        if (!polling.get()) {
                            future.set(null);
                            return;
                        }

                        // One failure is retried after the poll rate; a second failure in a row
                        // ends the poll. For example, fail (count 1, retry), fail (count 2,
                        // error); any success in between resets the count to 0.
                        if (sequentialFailures.incrementAndGet() > 1) {
                            future.setException(new BleOperationError("Not connected"));
                            polling.set(false);
                        } else {
                            Log.e(TAG, "Experienced polling failure, retrying...", e);
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    task.run();
                                }
                            }, pollRateMilliseconds);
                        }
                    }

                    @Override
                    public void onSuccess(byte[] result) {
                        if (!polling.get()) {
                            future.set(null);
                            return;
                        }

                        sequentialFailures.set(0);

                        long currentTime = new Date().getTime();
                        long msPassedEndTime = currentTime - endTime;

                        // msPassedEndTime is positive only once the current time is past endTime;
                        // pollForever skips this check.
                        if (!pollForever && msPassedEndTime > 0) {
                            future.set(null);
                            polling.set(false);
                        } else {
                            callback.onRead(result);

                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    task.run();
                                }
                            }, pollRateMilliseconds);
                        }
                    }
                }, AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }.run();

        // The stopper only clears the polling flag; the future completes on the next read result.
        return new PollCharacteristicMonitor(pollFuture, () -> polling.set(false));
    }

    /**
     * Fails at once if the manager is gone. Only successful tasks move the shared start time
     * forward, since a failed task skips the transform. For example, with a delay of 100 ms, a
     * task that completes at 1000 ms writes 1100 into startTime.
     */
    private <T> FluentFuture<T> throttledEnqueueTask(final BleTask<T> task) {
        SBDBleManager bleManager = SBDDeviceManager.getInstance().getBleManager();

        if (bleManager == null) {
            return (FluentFuture) Futures.immediateFailedFuture(new BleError("Running task after device was destroyed"));
        }

        if (deviceDefinition.operationThrottleDelay > 0) {
            task.setDeferredStartTime(deferredStartTime);
        }

        bleManager.enqueueTask(task);

        return task.getFuture().transform(new ValueTransform<T, T>() {
            @Override
            public T apply(T t) {
                // Hold back the next throttled operation until the delay has passed
                if (deviceDefinition.operationThrottleDelay > 0) {
                    deferredStartTime.startTime = new Date().getTime() + deviceDefinition.operationThrottleDelay;
                }

                return t;
            }
        }, Constants.directExecutor);
    }

    public interface OnConnectCallback {
        void onConnect();
    }

    public interface OnConnectingCallback {
        void onConnecting();
    }

    public interface OnDisconnectCallback {
        void onDisconnect();
    }

    /**
     * The returned future must succeed before the next hook runs; a failure cancels the remaining
     * hooks and disconnects.
     */
    public interface PreOnConnectCallback {
        FluentFuture<?> onConnect();
    }

    public interface SubNotifyRemover {
        void removeSubNotify();
    }

    /**
     * Holds the poll's future, which completes when polling ends (with an error after repeated
     * failures or when disconnected), together with the means to stop it.
     */
    public static final class PollCharacteristicMonitor {
        public final FluentFuture<Void> pollFuture;
        public PollStopper pollStopper;

        public FluentFuture<Void> getPollFuture() {
            return pollFuture;
        }

        /**
         * Does not stop at once: one read already scheduled or in flight still runs before the
         * future completes.
         */
        public void stopPoll() {
            pollStopper.stopPoll();
        }

        private PollCharacteristicMonitor(FluentFuture<Void> pollFuture, PollStopper pollStopper) {
            this.pollFuture = pollFuture;
            this.pollStopper = pollStopper;
        }

        public interface PollStopper {
            void stopPoll();
        }
    }
}
