/*
 * Opens a gatt connection to a device. The connection outcome goes to an
 * SBDBluetoothGattCallbackManager that owns this task's future and resolves it with an
 * SBDDeviceCallbackHelper. start cancels adapter discovery, then calls connectGatt, and keeps the
 * callback and gatt so that timedOut can abort an unfinished attempt. The abort marks the manager,
 * disconnects and closes the gatt, calls the disconnect callback and fails the future. Methods
 * that touch these fields synchronize on the task.
 */
package com.quarirex.blelib.tasks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.blelib.BleError.BleConnectError;
import com.quarirex.blelib.BleTask;
import com.quarirex.blelib.Constants;
import com.quarirex.blelib.SBDBluetoothGattCallbackManager;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

/**
 * Create and connect to a gatt server on a BluetoothDevice
 */

public class BleConnectTask extends BleTask<SBDDeviceCallbackHelper> {
    public static final String TAG = "BLEConnectTask";
    public final int timeout;
    public final DisconnectCallback disconnectCallback;
    public BluetoothDevice device;
    public Context context;
    public BluetoothGatt gatt;
    public SBDBluetoothGattCallbackManager callback;

    public BleConnectTask(BluetoothDevice device, Context context, DisconnectCallback disconnectCallback) {
        this.device = device;
        this.context = context;
        this.disconnectCallback = disconnectCallback;
        // 10000 ms.
        timeout = 10000;            // default timeout = 10 seconds
    }

    public BleConnectTask(BluetoothDevice device, Context context, DisconnectCallback disconnectCallback, int timeout) {
        this.device = device;
        this.context = context;
        this.disconnectCallback = disconnectCallback;
        this.timeout = timeout;
    }

    @Override
    public synchronized String getDescription() {
        if (device != null) {
            return "BLE connect to " + device.getName() + " - " + device.getAddress();
        }
        return null;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public synchronized boolean start() {
        //
        //  Abort connect if context or device aren't set
        //
        if (device == null || context == null) {
            return false;
        }

        //
        //  Cancel any ongoing discovery before connecting.
        //
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // Cancels any ongoing discovery so it does not compete with the connection attempt for the
        // radio.
        adapter.cancelDiscovery();

        //
        //  Create callback that manages the connected gatt server
        //
        FluentFuture connectFuture = SettableFuture.create();
        // The manager receives this task's own future and is the one that completes it when the
        // connection result arrives.
        callback = new SBDBluetoothGattCallbackManager(_getSettableFuture(), disconnectCallback);
        // autoConnect is false, so this is a direct attempt. The call returns at once and the
        // outcome arrives later through the callback.
        gatt = device.connectGatt(context, false, callback);

        connectFuture.addCallback(new FutureCallback<SBDDeviceCallbackHelper>() {
            @Override
            public void onSuccess(SBDDeviceCallbackHelper result) {
                synchronized (BleConnectTask.this) {
                    callback = null;
                    gatt = null;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                synchronized (BleConnectTask.this) {
                    callback = null;
                    gatt = null;
                }
            }
        }, Constants.directExecutor);
        // True means the attempt was started, not that the device is connected.
        return true;
    }

    @Override
    public void stop() {
        synchronized (this) {
            device = null;
            context = null;
            callback = null;
            gatt = null;
        }
    }

    @Override
    public void timedOut() {
        synchronized (this) {
            //
            //  If connect hasn't already succeeded or failed then time it out
            //
            if (callback != null && !callback.connected) {
                Log.e(TAG, "Watchdog is timing out connect task");
                // The manager is flagged before the gatt is disconnected and closed, so the flag
                // is already set while those calls run.
                callback.setAbortedConnect();
                if (gatt != null) {
                    gatt.disconnect();
                    // close releases the gatt client; the handle must not be used again.
                    gatt.close();
                }
                if (disconnectCallback != null) {
                    disconnectCallback.onDisconnect();
                }
                _getSettableFuture().setException(new BleConnectError("Connect timed out!"));
            }
        }
    }

    @Override
    public String getName() {
        return "BLE Connect";
    }

    /**
     * Passed to the callback manager and also called directly when a connect times out.
     */
    public static abstract class DisconnectCallback {
        public abstract void onDisconnect();
    }
}
