/*
 * Reads four configuration tables from a tool over BLE through a chain of futures instead of the
 * GATT callbacks its parent uses. onStart connects, then for tables 3, 2, 1 and 0 in turn writes
 * the table index to config_nvget and reads config_data. Each result is stored in the inherited
 * byte3 to byte0 fields. The chain ends on the main thread: it reports success to the listener, or
 * on an exception it logs, disconnects and reports failure.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.service.BluetoothLeService;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.Constants;

public class ConfigDataReadDrills extends ConfigDataReadOperation {

    public static final String TAG = "HTASConfig**";

    /**
     * Hides the parent's listener field. setListener and onFinish here use only this one, so
     * setListener must be called before onStart's chain ends, or onFinish will dereference null.
     */
    public Listener listener;

    public ConfigDataReadDrills(BluetoothLeService service, Device d) {
        super(service, d);
    }

    public byte[] getByte0() {
        return byte0;
    }

    public byte[] getByte1() {
        return byte1;
    }

    public byte[] getByte2() {
        return byte2;
    }

    public byte[] getByte3() {
        return byte3;
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Always returns false, as does onWrite, because progress here comes from the future chain in
     * onStart, not from these callbacks.
     */
    @Override
    public boolean onRead(String mac, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public boolean onWrite(String mac, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public void onFinish(boolean success) {
        listener.onComplete(this, success);
    }

    @Override
    public void onStart(final String deviceId) {
        // The deviceId is the key into the toolbox's device map, and the entry is cast to
        // UserDevice to reach its SBDBleDevice.
        UserDevice userDevice = (UserDevice) service.getToolbox().getDevices().get(deviceId);
        final SBDBleDevice device = userDevice.getSbdBleDevice();
        // Reads NV tables 3 down to 0: select the table, then read its config data
        device.getConnectFuture(false)
                .transformAsync(n -> Util.retryingFutureTask(() -> device.writeCharacteristic("power_tool", "config_nvget", new byte[]{(byte) 3}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(n -> device.readCharacteristic("power_tool", "config_data"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(this::storeByte3Result, Constants.directExecutor)
                .transformAsync(n -> Util.retryingFutureTask(() -> device.writeCharacteristic("power_tool", "config_nvget", new byte[]{(byte) 2}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(n -> device.readCharacteristic("power_tool", "config_data"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(this::storeByte2Result, Constants.directExecutor)
                .transformAsync(n -> Util.retryingFutureTask(() -> device.writeCharacteristic("power_tool", "config_nvget", new byte[]{(byte) 1}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(n -> device.readCharacteristic("power_tool", "config_data"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(this::storeByte1Result, Constants.directExecutor)
                .transformAsync(n -> Util.retryingFutureTask(() -> device.writeCharacteristic("power_tool", "config_nvget", new byte[]{(byte) 0}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(n -> device.readCharacteristic("power_tool", "config_data"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(this::storeByte0Result, Constants.directExecutor)
                .transform(this::finishSuccess, Util.mainThreadExecutor(service.getApplicationContext()))
                .catching(Exception.class, e -> finishWithError(device, e), Util.mainThreadExecutor(service.getApplicationContext()));

    }

    @Override
    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * Runs on the main thread after all four store steps, and returns null only because transform
     * needs a value.
     */
    private Object finishSuccess(Object o) {
        onFinish(true);
        return null;
    }

    /**
     * Reached from catching for an exception raised in the chain, such as a failed connect, write
     * or read. Disconnecting before onFinish(false) means the device is already disconnected when
     * the listener learns of the failure.
     */
    private Object finishWithError(SBDBleDevice device, Exception e) {
        Log.e(TAG, "Failed to complete BLE Operation", e);
        device.disconnect();
        onFinish(false);
        return null;
    }

    /**
     * Each store step runs on the direct executor right after its read. It returns null as the
     * chain's next input, which the following lambda ignores.
     */
    private Object storeByte3Result(byte[] result) {
        byte3 = result;
        return null;
    }

    private Object storeByte2Result(byte[] result) {
        byte2 = result;
        return null;
    }

    private Object storeByte1Result(byte[] result) {
        byte1 = result;
        return null;
    }

    private Object storeByte0Result(byte[] result) {
        byte0 = result;
        return null;
    }
}
