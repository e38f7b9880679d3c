/*
 * Runs a tool configuration session over BLE by chaining Guava futures on the library's
 * SBDBleDevice. Results arrive through these chains, not through the onRead/onWrite callbacks.
 * onStart maps mOperationType to one of six flows: config data plus extra data, config data alone,
 * the connection timeout only, an NV-set write, an NV-set read, or an enable write. Each flow
 * looks up the UserDevice for deviceAddress in the service's toolbox and waits on its connect
 * future. It then runs the BLE steps on AsyncTask.THREAD_POOL_EXECUTOR and reports through
 * onFinish to the listener stored by setListener. Every failure handler disconnects the device
 * before reporting false.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.Constants;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

public class ConfigDataUpdate extends ConfigModeOperation {

    /**
     * Constants
     */
    public static final String TAG = "HTASConfig**";

    /**
     * This field is separate from the listener inherited from ConfigModeOperation. This class's
     * setListener and onFinish both use this field and never the inherited one.
     */
    public Listener listener;

    /**
     * mTargetedUUID is left unset because the chains below address characteristics by service and
     * characteristic name strings. operationType must equal one of the ConfigModeOperation ACTION_
     * constants, or onStart starts nothing.
     */
    public ConfigDataUpdate(BluetoothLeService service, Device device, String operationType, byte[] payload, byte[] extraPayload) {
        super(service, device, payload, extraPayload);

        this.mOperationType = operationType;
    }

    /**
     * Fallback for processWrite's chain: it logs, disconnects, then reports false. Its null return
     * becomes the chain's value through catching.
     */
    private Object failProcessWrite(SBDBleDevice sbdBleDevice, Exception ex) {
        Log.e(TAG, "Failed to complete BLE Operation", ex);

        sbdBleDevice.disconnect();

        onFinish(false);

        return null;
    }

    /**
     * Wraps writeConfigData in Util.retryingFutureTask with 2 and BleError.class. The connect
     * future's callbackHelper is taken only so the method fits transformAsync.
     */
    private ListenableFuture<Void> retryWriteConfigData(final SBDBleDevice sbdBleDevice, SBDDeviceCallbackHelper callbackHelper) {
        return Util.retryingFutureTask(() -> writeConfigData(sbdBleDevice), 2, BleError.class);
    }

    private FluentFuture<Void> writeConfigData(SBDBleDevice sbdBleDevice) {
        // Writes the whole main payload, not extraPayload, to config_data under the power_tool
        // service.
        return sbdBleDevice.writeCharacteristic("power_tool", "config_data", payload);
    }

    private void exitToolConfig() {
        try{
            // If the device is missing, the cast yields null and the next line throws; the catch
            // below turns that into onFinish(false). Exceptions raised later inside the future
            // chain go to catching instead.
            UserDevice mUserDevice = (UserDevice)service.getToolbox().getDevices().get(deviceAddress);
            SBDBleDevice sbdBleDevice = mUserDevice.getSbdBleDevice();
            // Writes payload to config_enable. On success, finishExitToolConfig runs on the
            // main-thread executor.
            sbdBleDevice.getConnectFuture(false)
                    .transformAsync(callbackHelper -> retryWriteEnable(sbdBleDevice, callbackHelper), AsyncTask.THREAD_POOL_EXECUTOR)
                    .transform(writeEnableResult -> finishExitToolConfig(sbdBleDevice, writeEnableResult),
                            Util.mainThreadExecutor(service.getApplicationContext()))
                    .catching(Exception.class, e -> failExitToolConfig(sbdBleDevice, e),
                            Util.mainThreadExecutor(service.getApplicationContext()));

        }catch(Exception ex){

            // Only synchronous failures reach this point, such as those from the device lookup or
            // from building the chain.
            AndroidLog.d(TAG, "ToolBox Device Not found, avoiding abruptly app crash");
            onFinish(false);
        }

    }

    private FluentFuture<Void> writeNvSet(SBDBleDevice sbdBleDevice) {
        // Writes the same payload array used for config_data, this time to config_nvset.
        return sbdBleDevice.writeCharacteristic("power_tool", "config_nvset", payload);
    }

    private FluentFuture<Void> writeConfigDataExtra(SBDBleDevice sbdBleDevice) {
        return sbdBleDevice.writeCharacteristic("power_tool", "config_data_extra", extraPayload);
    }

    private FluentFuture<Void> writeEnable(SBDBleDevice sbdBleDevice) {
        // The enable write also sends the main payload.
        return sbdBleDevice.writeCharacteristic("power_tool", "config_enable", payload);
    }

    private FluentFuture<Void> writeConfigDataRepeat(SBDBleDevice sbdBleDevice) {
        return sbdBleDevice.writeCharacteristic("power_tool", "config_data", payload);
    }

    /**
     * Flow for ACTION_CHARACTERISTIC_WRITTEN: payload goes to config_data, then extraPayload to
     * config_data_extra, then an empty write to pair/connection_timeout. Each step starts only
     * after the previous future succeeds. An exception in any step skips the rest and goes to
     * failProcessWrite.
     */
    private void processWrite() {
        UserDevice mUserDevice = (UserDevice) service.getToolbox().getDevices().get(deviceAddress);
        // A null check is used here in place of the try/catch in exitToolConfig and updateTimeOut;
        // the listener still hears false.
        if (mUserDevice == null) {
            onFinish(false);
            return;
        }
        SBDBleDevice sbdBleDevice = mUserDevice.getSbdBleDevice();
        // The writes run on the thread pool. The completion and failure handlers run on
        // Util.mainThreadExecutor, so onFinish is called from there.
        sbdBleDevice.getConnectFuture(false)
                .transformAsync(callbackHelper -> retryWriteConfigData(sbdBleDevice, callbackHelper), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(writeConfigDataResult -> retryWriteConfigDataExtra(sbdBleDevice, writeConfigDataResult), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(writeEnableResult -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("pair", "connection_timeout", new byte[]{}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(writeTimeoutResult -> completeProcessWrite(writeTimeoutResult), Util.mainThreadExecutor(service.getApplicationContext()))
                .catching(Exception.class, e -> failProcessWrite(sbdBleDevice, e), Util.mainThreadExecutor(service.getApplicationContext()));
    }

    /**
     * Flow for ACTION_CHARACTERISTIC_WRITTEN_PAYLOAD_1: payload goes to config_data, then the
     * empty connection_timeout write follows. This flow has no config_data_extra step.
     */
    private void processWritePayload1() {
        UserDevice mUserDevice = (UserDevice) service.getToolbox().getDevices().get(deviceAddress);
        if (mUserDevice == null) {
            onFinish(false);
            return;
        }
        SBDBleDevice sbdBleDevice = mUserDevice.getSbdBleDevice();
        sbdBleDevice.getConnectFuture(false)
                .transformAsync(callbackHelper -> retryWriteConfigDataRepeat(sbdBleDevice, callbackHelper), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(writeConfigDataResult -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("pair", "connection_timeout", new byte[]{}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(writeTimeoutResult -> completeProcessWrite1(writeTimeoutResult), Util.mainThreadExecutor(service.getApplicationContext()))
                .catching(Exception.class, e -> failProcessWrite1(sbdBleDevice, e), Util.mainThreadExecutor(service.getApplicationContext()));
    }

    /**
     * Same fallback pattern as failProcessWrite, attached to processWritePayload1's chain.
     */
    private Object failProcessWrite1(SBDBleDevice sbdBleDevice, Exception ex) {
        Log.e(TAG, "Failed to complete BLE Operation", ex);

        sbdBleDevice.disconnect();

        onFinish(false);

        return null;
    }

    /**
     * Flow for ACTION_CHARACTERISTIC_READ: config_nvset is read once, without the retry wrapper
     * the writes use, and the bytes go to handleNvSetResponse.
     */
    private void readSaveStatus() {
        UserDevice mUserDevice = (UserDevice) service.getToolbox().getDevices().get(deviceAddress);
        if (mUserDevice == null) {
            onFinish(false);
            return;
        }
        SBDBleDevice sbdBleDevice = mUserDevice.getSbdBleDevice();
        // This transform uses Constants.directExecutor rather than the main-thread executor, so
        // this chain does not move handleNvSetResponse and its onFinish call onto the main thread.
        sbdBleDevice.getConnectFuture(false)
                .transformAsync(callbackHelper ->
                        sbdBleDevice.readCharacteristic("power_tool", "config_nvset"
                        ), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(readSavedResult -> handleNvSetResponse(readSavedResult), Constants.directExecutor)
                .catching(Exception.class, e -> failReadSaveStatus(sbdBleDevice, e), Util.mainThreadExecutor(service.getApplicationContext()));
    }

    /**
     * Flow for ACTION_SAVE_TOOL_CONFIG: payload is written to config_nvset, then the empty
     * connection_timeout write follows.
     */
    private void saveToolConfig() {
        UserDevice mUserDevice = (UserDevice) service.getToolbox().getDevices().get(deviceAddress);
        if (mUserDevice == null) {
            onFinish(false);
            return;
        }
        SBDBleDevice sbdBleDevice = mUserDevice.getSbdBleDevice();
        sbdBleDevice.getConnectFuture(false)
                .transformAsync(callbackHelper -> retryWriteNvSet(sbdBleDevice, callbackHelper), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(writeEnableResult -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("pair", "connection_timeout", new byte[]{}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(writeTimeoutResult -> completeSaveToolConfig(writeTimeoutResult), Util.mainThreadExecutor(service.getApplicationContext()))
                .catching(Exception.class, e -> failSaveToolConfig(sbdBleDevice, e), Util.mainThreadExecutor(service.getApplicationContext()));
    }

    /**
     * Fallback for saveToolConfig's chain: it disconnects and reports false.
     */
    private Object failSaveToolConfig(SBDBleDevice sbdBleDevice, Exception ex) {
        Log.e(TAG, "Failed to complete BLE Operation", ex);

        sbdBleDevice.disconnect();

        onFinish(false);

        return null;
    }

    /**
     * Reports success only when ByteUtils.convertBytesToUint8S of the read bytes equals 170; any
     * other result, for example 0, reports false. ConfigModeOperation.onRead applies the same
     * check to DRILL_CONFIG_SET_NV_TABLE.
     */
    private Object handleNvSetResponse(byte[] savedStatus) {
        assert savedStatus != null;
        if (ByteUtils.convertBytesToUint8S(savedStatus) == 170) {
            AndroidLog.d(TAG, "Received DRILL_CONFIG_SET_NV_TABLE response: RETURNING TRUE");
            onFinish(true);
        } else {
            onFinish(false);
        }

        return null;
    }

    /**
     * Calls onFinish(true) before requesting disconnect, so the listener runs first.
     */
    private Object finishExitToolConfig(SBDBleDevice sbdBleDevice, Void writeEnableResult) {
        Log.e(TAG, "Exit Config SUCCESS >>>> :) ");
        onFinish(true);
        sbdBleDevice.disconnect();
        return null;
    }

    private ListenableFuture<Void> retryWriteEnable(final SBDBleDevice sbdBleDevice, SBDDeviceCallbackHelper sbdDeviceCallbackHelper) {
        return Util.retryingFutureTask(() -> writeEnable(sbdBleDevice), 2, BleError.class);
    }

    /**
     * Flow for ACTION_CHARACTERISTIC_WRITTEN_TIMEOUT: it performs only the empty
     * connection_timeout write. As in exitToolConfig, a missing device is caught as an exception.
     */
    private void updateTimeOut() {
        try {
            UserDevice mUserDevice = (UserDevice) service.getToolbox().getDevices().get(deviceAddress);
            SBDBleDevice sbdBleDevice = mUserDevice.getSbdBleDevice();
            sbdBleDevice.getConnectFuture(false)
                    .transformAsync(callbackHelper -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("pair", "connection_timeout", new byte[]{}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                    .transform(writeTimeoutPayload2Result -> completeUpdateTimeOut(writeTimeoutPayload2Result), Util.mainThreadExecutor(service.getApplicationContext()))
                    .catching(Exception.class, e -> failUpdateTimeOut(sbdBleDevice, e), Util.mainThreadExecutor(service.getApplicationContext()));

        }catch(Exception ex){

            AndroidLog.d(TAG, "ToolBox Device Not found, avoiding abruptly app crash");
            onFinish(false);
        }
    }

    /**
     * None of the success handlers here and below disconnects; only the failure handlers and
     * finishExitToolConfig call disconnect.
     */
    private Object completeUpdateTimeOut(Void writeTimeoutPayload2Result) {
        onFinish(true);
        return null;
    }

    private Object failUpdateTimeOut(SBDBleDevice sbdBleDevice, Exception ex) {
        Log.e(TAG, "Failed to complete BLE Operation", ex);

        sbdBleDevice.disconnect();

        onFinish(false);

        return null;
    }

    private Object completeSaveToolConfig(Void writeTimeoutResult) {
        AndroidLog.d(TAG, "Save POSTED --- > HTAS");
        onFinish(true);
        return null;
    }

    private Object completeProcessWrite(Void writeTimeoutResult) {
        onFinish(true);
        return null;
    }

    private Object completeProcessWrite1(Void writeTimeoutResult) {
        onFinish(true);
        return null;
    }

    private Object failExitToolConfig(SBDBleDevice sbdBleDevice, Exception ex) {
        Log.e(TAG, "Failed to complete BLE Operation", ex);

        sbdBleDevice.disconnect();

        onFinish(false);

        return null;
    }

    private Object failReadSaveStatus(SBDBleDevice sbdBleDevice, Exception ex) {
        Log.e(TAG, "Failed to complete BLE Operation", ex);

        sbdBleDevice.disconnect();

        onFinish(false);

        return null;
    }

    /**
     * Takes the config_data write's Void result only so the method fits transformAsync.
     */
    private ListenableFuture<Void> retryWriteConfigDataExtra(final SBDBleDevice sbdBleDevice, Void writeConfigDataResult) {
        return Util.retryingFutureTask(() -> writeConfigDataExtra(sbdBleDevice), 2, BleError.class);
    }

    private ListenableFuture<Void> retryWriteConfigDataRepeat(final SBDBleDevice sbdBleDevice, SBDDeviceCallbackHelper sbdDeviceCallbackHelper) {
        return Util.retryingFutureTask(() -> writeConfigDataRepeat(sbdBleDevice), 2, BleError.class);
    }

    private ListenableFuture<Void> retryWriteNvSet(final SBDBleDevice sbdBleDevice, SBDDeviceCallbackHelper sbdDeviceCallbackHelper) {
        return Util.retryingFutureTask(() -> writeNvSet(sbdBleDevice), 2, BleError.class);
    }

    /**
     * No method in this class assigns data, and the inherited onRead that does assign it is
     * overridden here.
     */
    @Override
    public byte[] getData() {

        return this.data;
    }

    @Override
    public Device getDevice() {

        return this.mDevice;
    }

    /**
     * setListener must be called before onStart, because a null listener makes this call throw.
     */
    @Override
    public void onFinish(boolean success) {

        this.listener.onComplete(this, success);
    }

    @Override
    public boolean onRead(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    /**
     * Dispatch happens in two steps: the action string becomes a code, and the code picks a flow.
     * For example, ACTION_SAVE_TOOL_CONFIG gives 3, which calls saveToolConfig. An unknown string
     * gives -1, which matches no case, so nothing runs and the listener is never called. A null
     * mOperationType throws from the String switch. The flows use the deviceAddress field, not
     * this parameter.
     */
    @Override
    public void onStart(String deviceAddress) {
        int operationCode;
        switch (mOperationType) {
            case ACTION_CHARACTERISTIC_WRITTEN:
                operationCode = 0;
                break;
            case ACTION_CHARACTERISTIC_WRITTEN_PAYLOAD_1:
                operationCode = 1;
                break;
            case ACTION_CHARACTERISTIC_WRITTEN_TIMEOUT:
                operationCode = 2;
                break;
            case ACTION_SAVE_TOOL_CONFIG:
                operationCode = 3;
                break;
            case ACTION_CHARACTERISTIC_READ:
                operationCode = 4;
                break;
            case ACTION_EXIT_TOOL_CONFIG:
                operationCode = 5;
                break;
            default:
                operationCode = -1;
                break;
        }

        switch (operationCode) {
            case 0:
                processWrite();
                break;
            case 1:
                processWritePayload1();
                break;
            case 2:
                updateTimeOut();
                break;
            case 3:
                saveToolConfig();
                break;
            case 4:
                readSaveStatus();
                break;
            case 5:
                exitToolConfig();
                break;
        }
    }

    @Override
    public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    /**
     * Stores only into this class's listener field.
     */
    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
