/*
 * Puts a tool into config mode over BLE and reads four data tables from it. onStart builds one
 * future chain that connects, writes the pairing and password characteristics, requests config
 * mode and polls until the tool reports it. Then, for tables 3, 2, 1 and 0, it writes the index to
 * config_nvget, reads config_data and config_data_extra, and joins the two reads into byteN. The
 * tables are complete only once onFinish(true) has run. A failure at any stage skips to
 * handleFailure, which disconnects and reports false.
 */
package com.telsatix.ble.operation;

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

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class EnableConfigMode extends EnableConfigModeOperation {

    public static final String TAG = "Config**";

    /**
     * Table N as read from config_data, with its extra bytes appended once the matching
     * config_data_extra read finishes; null until its store step runs.
     */
    public byte[] byte0;
    public byte[] byte1;
    public byte[] byte2;
    public byte[] byte3;

    /**
     * Holds only the config_data_extra part of table N, kept apart after the join; null until that
     * read completes.
     */
    public byte[] byte_hb0;
    public byte[] byte_hb1;
    public byte[] byte_hb2;
    public byte[] byte_hb3;

    /**
     * Set through setListener; onFinish calls it without a null check, so it must be set before
     * the chain can end.
     */
    public Operation.Listener listener;

    public EnableConfigMode(BluetoothLeService service, Device device) {
        super(service,device);
    }


    /**
     * Starts the chain and returns at once; the rest runs in callbacks. BLE stages run on
     * AsyncTask.THREAD_POOL_EXECUTOR, store and append steps run on Constants.directExecutor right
     * after the read that feeds them, and the final step runs on the executor from
     * Util.mainThreadExecutor. Writes wrapped in Util.retryingFutureTask are retried on BleError;
     * the reads are not.
     */
    @Override
    public void onStart(String uuid) {

        // uuid must be a key of the toolbox's device map, and its value must be a UserDevice for
        // this cast.
        UserDevice userDevice = (UserDevice) service.getToolbox().getDevices().get(uuid);
        SBDBleDevice sbdBleDevice = userDevice.getSbdBleDevice();
        // Each config_nvget write with index N must precede the two reads filed as table N, and
        // the store step must precede the append step, because the append joins onto byteN;
        // reordering files data under the wrong table.
        sbdBleDevice.getConnectFuture(false)
                .transformAsync(sbdDeviceCallbackHelper -> sbdBleDevice.writeCharacteristic("pair", "pairing_control_uuid", new byte[]{}), AsyncTask.THREAD_POOL_EXECUTOR)
                // Write the auth password to the tool, retrying on BLE errors
                .transformAsync(o -> authenticateWithRetry(sbdBleDevice, o), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(o -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("pair", "connection_timeout", new byte[]{}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(o -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("power_tool", "config_enable", new byte[]{}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(o -> waitForConfigEnable(sbdBleDevice, o), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("power_tool", "config_nvget", new byte[]{3}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> sbdBleDevice.readCharacteristic("power_tool", "config_data"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(dataTable -> storeDataTable3(dataTable), Constants.directExecutor)
                //Get DataTable 3 Extra
                .transformAsync(aVoid -> sbdBleDevice.readCharacteristic("power_tool", "config_data_extra"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(dataTable -> appendDataTable3(dataTable), Constants.directExecutor)
                //Get DataTable 2
                .transformAsync(aVoid -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("power_tool", "config_nvget", new byte[]{2}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> sbdBleDevice.readCharacteristic("power_tool", "config_data"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(dataTable -> storeDataTable2(dataTable), Constants.directExecutor)
                //Get DataTable 2 Extra
                .transformAsync(aVoid -> sbdBleDevice.readCharacteristic("power_tool", "config_data_extra"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(dataTable -> appendDataTable2(dataTable), Constants.directExecutor)
                //Get DataTable 1
                .transformAsync(aVoid -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("power_tool", "config_nvget", new byte[]{1}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> sbdBleDevice.readCharacteristic("power_tool", "config_data"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(dataTable -> storeDataTable1(dataTable), Constants.directExecutor)
                //Get DataTable 1 Extra
                .transformAsync(aVoid -> sbdBleDevice.readCharacteristic("power_tool", "config_data_extra"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(dataTable -> appendDataTable1(dataTable), Constants.directExecutor)
                //Get DataTable 0
                .transformAsync(aVoid -> Util.retryingFutureTask(() -> sbdBleDevice.writeCharacteristic("power_tool", "config_nvget", new byte[]{0}), 2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(aVoid -> sbdBleDevice.readCharacteristic("power_tool", "config_data"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(dataTable -> storeDataTable0(dataTable), Constants.directExecutor)
                //Get DataTable 0 Extra
                .transformAsync(aVoid -> sbdBleDevice.readCharacteristic("power_tool", "config_data_extra"), AsyncTask.THREAD_POOL_EXECUTOR)
                .transform(dataTable -> appendDataTable0(dataTable), Constants.directExecutor)
                .transform(aVoid -> finishSuccess(aVoid), Util.mainThreadExecutor(service.getApplicationContext()))
                .catching(Exception.class, e -> handleFailure(sbdBleDevice, e), Util.mainThreadExecutor(this.service.getApplicationContext()));
    }

    /**
     * Broadcasts that the device is connected, then polls config_enable for a status of 2. The
     * returned future succeeds only if that status was seen; otherwise it throws a
     * RuntimeException, which the chain's catching stage routes to handleFailure.
     */
    private ListenableFuture<Void> waitForConfigEnable(SBDBleDevice sbdBleDevice, Void aVoid) {
        service.sendCustomBroadcast("smarttech.ble.action_device_connected");
        final AtomicBoolean successful = new AtomicBoolean(false);
        final AtomicReference<SBDBleDevice.PollCharacteristicMonitor> monitorRef = new AtomicReference<>();

        SBDBleDevice.PollCharacteristicMonitor monitor = sbdBleDevice.pollCharacteristic(
                "power_tool",
                "config_enable",
                bytes -> {
                    int configStatus = (int) ByteUtils.convertBytesToUint8S(bytes);
                    if (configStatus == 2) {
                        successful.set(true);
                        // the first read can answer before monitorRef is set below
                        if (monitorRef.get() != null) monitorRef.get().stopPoll();
                    }
                },
                1000,
                15000);
        monitorRef.set(monitor);
        // If status 2 arrived before monitorRef was set, the callback could not stop the poll, so
        // it is stopped here.
        if (successful.get()) monitor.stopPoll();

        // Completion of the poll future alone does not show that status 2 was seen, so successful
        // decides the result.
        return monitor.getPollFuture().transform(aVoid1 -> {
            if (!successful.get()) {
                throw new RuntimeException("Didn't get expected value");
            }
            return null;
        }, Constants.directExecutor);
    }

    @Override
    public void setListener(Operation.Listener listener) {
        this.listener = listener;
    }

    /**
     * Each getter returns the field array itself, not a copy, so callers share it with this
     * operation.
     */
    @Override
    public byte[] getByte0() {
        return this.byte0;
    }

    @Override
    public byte[] getByte1() {
        return this.byte1;
    }

    @Override
    public byte[] getByte2() {
        return this.byte2;
    }
    @Override
    public byte[] getByte3() {
        return this.byte3;
    }

    @Override
    public byte[] getByte_hb0() {
        return this.byte_hb0;
    }

    @Override
    public byte[] getByte_hb1() {
        return this.byte_hb1;
    }

    @Override
    public byte[] getByte_hb2() {
        return this.byte_hb2;
    }
    @Override
    public byte[] getByte_hb3() {
        return this.byte_hb3;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    /**
     * Reports this operation and the status to the listener: true from finishSuccess, false from
     * handleFailure.
     */
    @Override
    public void onFinish(boolean status) {
        listener.onComplete(this, status);
    }

    /**
     * sendAuthPassword is passed as a lambda so Util.retryingFutureTask can start a fresh write
     * for each attempt; the Void from the previous stage is ignored.
     */
    private ListenableFuture<Void> authenticateWithRetry(final SBDBleDevice sbdBleDevice, Void v) {

        return Util.retryingFutureTask(() -> sendAuthPassword(sbdBleDevice), 2, BleError.class);
    }

    /**
     * Converts mDevice's password with ByteUtils.hexToAsciiBytes and writes the result to
     * auth_password.
     */
    private FluentFuture<Void> sendAuthPassword(SBDBleDevice bleDevice) {
        return bleDevice.writeCharacteristic("pair",
                "auth_password", ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
    }

    private Object storeDataTable3(byte[] dataBytes) {
        byte3 = dataBytes;
        return null;
    }

    private Object storeDataTable2(byte[] dataBytes) {
        byte2 = dataBytes;
        return null;
    }

    private Object storeDataTable1(byte[] dataBytes) {
        byte1 = dataBytes;
        return null;
    }

    private Object storeDataTable0(byte[] dataBytes) {
        byte0 = dataBytes;
        return null;
    }

    // Stores the extra data for table dt and appends it to that table
    private void setExtraToolConfigData(int dt, byte[] byteHoneybadger){

        // Example: byte3 of length 4 and an extra read of length 2 give a rebuildTable of length
        // 6, with byte3 at indexes 0 to 3 and the extra bytes at 4 and 5; byte_hb3 keeps the 2
        // extra bytes. Values of dt other than 0 to 3 change nothing.
        if(dt == 3){
            byte_hb3 = byteHoneybadger;
            byte[] rebuildTable = new byte[(this.byte3.length+byte_hb3.length)];
            System.arraycopy(byte3, 0, rebuildTable, 0, byte3.length);
            System.arraycopy(byte_hb3, 0, rebuildTable, this.byte3.length, byte_hb3.length);
            AndroidLog.d("Config"," HoneyBadger****** >>>>>> "+dt+"  data >> "+Arrays.toString(rebuildTable));
            byte3 = new byte[rebuildTable.length];
            // byteN becomes a new array, so an array handed out earlier by getByteN still lacks
            // the extra bytes.
            byte3 = Arrays.copyOf(rebuildTable, rebuildTable.length);
        }

        if(dt == 2){
            byte_hb2 = byteHoneybadger;
            byte[] rebuildTable = new byte[(this.byte2.length+byte_hb2.length)];
            System.arraycopy(byte2, 0, rebuildTable, 0, byte2.length);
            System.arraycopy(byte_hb2, 0, rebuildTable, this.byte2.length, byte_hb2.length);
            AndroidLog.d("Config"," HoneyBadger****** >>>>>> "+dt+"  data >> "+Arrays.toString(rebuildTable));
            byte2 = new byte[rebuildTable.length];
            byte2 = Arrays.copyOf(rebuildTable, rebuildTable.length);
        }

        if(dt == 1){
            byte_hb1 = byteHoneybadger;
            byte[] rebuildTable = new byte[(this.byte1.length+byte_hb1.length)];
            System.arraycopy(byte1, 0, rebuildTable, 0, byte1.length);
            System.arraycopy(byte_hb1, 0, rebuildTable, this.byte1.length, byte_hb1.length);
            AndroidLog.d("Config"," HoneyBadger****** >>>>>> "+dt+"  data >> "+Arrays.toString(rebuildTable));
            byte1 = new byte[rebuildTable.length];
            byte1 = Arrays.copyOf(rebuildTable, rebuildTable.length);
        }

        if(dt == 0){
            byte_hb0 = byteHoneybadger;
            byte[] rebuildTable = new byte[(this.byte0.length+byte_hb0.length)];
            System.arraycopy(byte0, 0, rebuildTable, 0, byte0.length);
            System.arraycopy(byte_hb0, 0, rebuildTable, this.byte0.length, byte_hb0.length);
            AndroidLog.d("Config"," HoneyBadger****** >>>>>> "+dt+"  data >> "+Arrays.toString(rebuildTable));
            byte0 = new byte[rebuildTable.length];
            byte0 = Arrays.copyOf(rebuildTable, rebuildTable.length);
        }

    }

    private Object appendDataTable3(byte[] dataBytes) {
        setExtraToolConfigData(3,dataBytes);
        return null;
    }

    private Object appendDataTable2(byte[] dataBytes) {
        setExtraToolConfigData(2,dataBytes);
        return null;
    }

    private Object appendDataTable1(byte[] dataBytes) {
        setExtraToolConfigData(1,dataBytes);
        return null;
    }

    private Object appendDataTable0(byte[] dataBytes) {
        setExtraToolConfigData(0,dataBytes);
        return null;
    }

    /**
     * Runs only when every stage before it succeeded.
     */
    private Object finishSuccess(Object o_) {
        onFinish(true);
        return null;
    }

    /**
     * Logs the exception, disconnects the device and reports false. Returning null lets the
     * catching stage complete normally instead of failing.
     */
    private Object handleFailure(SBDBleDevice sbdBleDevice, Exception e) {
        Log.e(TAG, "Failed to complete BLE Operation", e);
        sbdBleDevice.disconnect();
        onFinish(false);
        return null;
    }
}
