/*
 * Reads a drill's diagnostic counters through the library device in one future chain started by
 * onStart, and stores each value on the Device cast to DrillDevice. Each value takes two stages: a
 * transformAsync that reads the bytes and a transform that converts and stores them. Values are
 * therefore set in a fixed order, and a failed read stops all later ones. onRead and onWrite
 * return false because the chain, not the service callbacks, drives each step.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.ble.util.ByteUtils;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;

import unnamed.DrillDevice;

/**
 * Future-based drill diagnostics on the library device, the counterpart of DrillReadOperation:
 * after the pairing-control and password writes it reads total runtime, trigger pulls, SBS
 * firmware and hardware and the last shutdown, and stores them on the DrillDevice. Completion and
 * failure both reach the listener on the main thread.
 */
public class ToolDiagnosticOperation implements Operation {
    public static final String TAG = "ToolDiagnosticOperation";
    public final Device mDevice;
    public final BluetoothLeService service;
    /**
     * May stay null; onFinish then reports nothing.
     */
    public Listener listener;

    public ToolDiagnosticOperation(Device device, BluetoothLeService service) {
        this.mDevice = device;
        this.service = service;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void onFinish(boolean success) {
        if (listener != null) {
            listener.onComplete(this, success);
        }
    }

    @Override
    public void onStart(String deviceAddress) {
        // A missing toolbox entry fails at once, before any connection, so there is nothing to
        // disconnect.
        final UserDevice userDevice = (UserDevice) service.getToolbox().getDevices().get(deviceAddress);
        if (userDevice == null) {
            Log.e(TAG, "No toolbox device for " + deviceAddress);
            onFinish(false);
            return;
        }
        final SBDBleDevice device = userDevice.getSbdBleDevice();
        // The cast requires the constructor's Device to be a DrillDevice; otherwise onStart throws
        // ClassCastException before the chain starts.
        final DrillDevice drill = (DrillDevice) mDevice;
        // Connects with a 15000 ms limit. It then writes the single byte 0x01 to
        // pairing_control_uuid in the service that getPairingControlNew returns for the device's
        // PTI; unlike the password write, this write is not retried.
        device.getConnectFuture(false, 15000)
                .transformAsync(helper -> device.writeCharacteristic(BLEParameters.getPairingControlNew(mDevice.getPti()), "pairing_control_uuid", new byte[]{0x01}),
                        AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> {
                    // Waits 25 ms on a pool thread between the pairing control write and the
                    // password write.
                    Thread.sleep(25);
                    return Futures.immediateFuture(null);
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(o -> Util.retryingFutureTask(() -> device.writeCharacteristic("pair", "auth_password",
                        ByteUtils.hexToAsciiBytes(mDevice.getPassword())), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> device.readCharacteristic(TCConstants.BLE_LIB_POWER_TOOL, TCConstants.BLE_LIB_TOTAL_RUNTIME_UUID), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(value -> {
                    // Multiplies the converted value by DRILL_RUNTIME_CONV_FACTOR. The int cast
                    // drops any fraction, so a product of 17.5 is stored as 17.
                    drill.setTotalRuntime((int) (DrillReadOperation.DRILL_RUNTIME_CONV_FACTOR * ByteUtils.convertBytesToUint8S(value)));
                    return null;
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(o -> device.readCharacteristic(TCConstants.BLE_LIB_POWER_TOOL, TCConstants.BLE_LIB_TRIGGER_PULL_UUID), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(value -> {
                    // The trigger count is stored exactly as converted, with no scaling.
                    drill.setTotalTriggerPulls(ByteUtils.convertBytesToUint8S(value));
                    return null;
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(o -> device.readCharacteristic(TCConstants.BLE_LIB_POWER_TOOL, TCConstants.BLE_LIB_SBS_FIRMWARE_UUID), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(value -> {
                    // "0102" becomes "01.02", as in DrillReadOperation
                    drill.setSbsFirmwareVersion(new StringBuilder(ByteUtils.bytesToHex(value)).insert(2, ".").toString());
                    return null;
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(o -> device.readCharacteristic(TCConstants.BLE_LIB_POWER_TOOL, TCConstants.BLE_LIB_SBS_HARDWARE_UUID), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(value -> {
                    // Unlike the firmware version, the hardware version is kept as plain hex with
                    // no dot. An empty firmware value would make insert(2, ".") throw, ending the
                    // chain in catching before this step.
                    drill.setSbsHardwareVersion(ByteUtils.bytesToHex(value));
                    return null;
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(o -> device.readCharacteristic(TCConstants.BLE_LIB_POWER_TOOL, TCConstants.BLE_LIB_LAST_SHUTDOWN_UUID), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(value -> {
                    // This last stage runs on the main thread executor, so disconnect and
                    // onFinish(true) happen there, after every earlier value has been stored.
                    drill.setLastShutDown(ByteUtils.convertBytesToUint8S(value));
                    device.disconnect();
                    onFinish(true);
                    return null;
                }, Util.mainThreadExecutor(service.getApplicationContext()))
                .catching(Exception.class, e -> {
                    // Values stored before the failing step stay on the drill; only later ones are
                    // left unchanged.
                    Log.e(TAG, "Failed to read the drill diagnostics", e);
                    device.disconnect();
                    onFinish(false);
                    return null;
                }, Util.mainThreadExecutor(service.getApplicationContext()));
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
}
