/*
 * Writes a light schedule through the SBDBleDevice that the service's toolbox maps to serviceId,
 * using one chain of futures built in onStart; the GATT callbacks here all return false. The chain
 * connects, writes pairing control, pauses, writes the password with retry, clears the schedule,
 * then writes time, a random ID, each chunk in order, the repetition adder and the validate flag.
 * It then reads validity and activates when that value is nonzero. Stages run on
 * AsyncTask.SERIAL_EXECUTOR, and the final success or failure step runs on the main-thread
 * executor, disconnects as configured and reports to the listener.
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
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class LightScheduleOperationNew implements Operation {
    public static final String TAG = "LightScheduleOperatiNew";
    public final BluetoothLeService service;
    public final Device mDevice;
    public final String characteristicName;
    public final String serviceName;
    public ArrayList<byte[]> chunkedBytes;
    public Listener listener;
    /**
     * When true (the builder default), the device is disconnected after success. Failure always
     * disconnects.
     */
    public boolean disconnect;
    public int repetitionAdder;


    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public boolean onRead(String serviceId, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public boolean onWrite(String serviceId, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public void onFinish(boolean success) {
        if (listener != null) {
            // The listener is cleared after the call, so later onFinish calls stay silent until
            // setListener is called again.
            AndroidLog.d(TAG, "FINISH!! >>>>  " + success);
            listener.onComplete(this, success);
            listener = null;
        }
    }

    @Override
    public void onStart(String serviceId) {
        // The toolbox entry for serviceId is cast to UserDevice. A missing or different entry
        // throws here, before any future exists, so handleFailure is not reached.
        SBDBleDevice sbdBleDevice = ((UserDevice) service.getToolbox().getDevices().get(serviceId)).getSbdBleDevice();

        // Time, schedule ID and adder bytes are computed once, when onStart runs, not when each
        // stage executes. The time is in whole seconds, formatted to 4 bytes.
        byte[] currentTimeBytes = ByteUtils.toByteArray(System.currentTimeMillis() / 1000);
        byte[] time = ByteUtils.formatByteArray(currentTimeBytes, 4);

        // Same range as the callback version: the integer part is 1..65534, then cast to short,
        // keeping the low 16 bits.
        short scheduleId = (short) ((Math.random() * (65535 - 1)) + 1);
        byte[] repetitionData = ByteUtils.toByteArray(repetitionAdder);
        byte[] repetition = ByteUtils.formatByteArray(repetitionData, 4);

        // Each transformAsync stage waits for the future its function returns. The writes
        // therefore go out one at a time in this order, and a failed stage skips the rest until
        // catching.
        FluentFuture future = sbdBleDevice.getConnectFuture(false, 15000)
                .transformAsync(AsyncFunction -> sbdBleDevice.writeCharacteristic("pair", "pairing_control_uuid", new byte[]{0x01}), AsyncTask.SERIAL_EXECUTOR)
                .transformAsync(result -> {
                    // A 25 ms pause between the pairing write and the password write. It blocks
                    // the serial executor thread while it sleeps.
                    Thread.sleep(25);
                    return Futures.immediateFuture(null);
                }, AsyncTask.SERIAL_EXECUTOR)
                .transformAsync(AsyncFunction -> writeAuthPasswordWithRetry(sbdBleDevice, AsyncFunction), AsyncTask.SERIAL_EXECUTOR)
                .transformAsync(o -> {
                    Log.d(TAG, "Clear comandschedule_clear");
                    // transformAsync waits for the returned FluentFuture, so the next stage
                    // starts only once the write has completed, and a failed write fails the
                    // chain.
                    return sbdBleDevice.writeCharacteristic("area_light", "schedule_clear", new byte[]{0x01});
                }, AsyncTask.SERIAL_EXECUTOR)
                .transformAsync(input -> {
                    Log.d(TAG, "time " + time);
                    return sbdBleDevice.writeCharacteristic("light", "area_light_time", time);
                }, AsyncTask.SERIAL_EXECUTOR)
                .transformAsync(input -> {
                    Log.d(TAG, "BLE_LIB_LIGHT_SCHEDULE_ID " + scheduleId);
                    return sbdBleDevice.writeCharacteristic("area_light", "schedule_id", ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(scheduleId).array());
                }, AsyncTask.SERIAL_EXECUTOR);

        for(int i = 0; i < chunkedBytes.size(); i++){
            // i changes on every pass, so each lambda captures its own copy. With an empty list no
            // event stage is added, and the adder follows the ID write directly.
            int index = i;
            future = future.transformAsync(lightFuture -> writeScheduleEvent(index, sbdBleDevice, null), AsyncTask.SERIAL_EXECUTOR);
        }
        // From here transform is used: each function's returned future becomes the next stage's
        // input value and is not itself waited for by the chain.
        future.transform(input -> {
            Log.d(TAG, "Write RepetitionData " + ByteUtils.bytesToHex(repetition));
            return sbdBleDevice.writeCharacteristic("area_light", "schedule_adder", repetition);
        }, AsyncTask.SERIAL_EXECUTOR)
                .transform(input -> sbdBleDevice.writeCharacteristic("area_light", "schedule_validate", new byte[]{0x01}), AsyncTask.SERIAL_EXECUTOR)
                .transform(input -> sbdBleDevice.readCharacteristic("area_light", "schedule_valid"), AsyncTask.SERIAL_EXECUTOR)
                .transform(input -> {
                            try {
                                // input is the future returned by readCharacteristic, so get()
                                // blocks the serial executor until the read completes. Activation
                                // is written only for a nonzero validity byte, and waited for, so
                                // that the disconnect of completeOperation cannot drop it.
                                if (input != null && ByteUtils.convertBytesToUint8S((byte[]) ((FluentFuture) input).get()) != 0) {
                                    sbdBleDevice.writeCharacteristic("area_light", "schedule_active", new byte[]{0x01}).get();
                                }
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                // Wrapping the error in a RuntimeException fails this stage, so
                                // catching routes it to handleFailure. An interruption is only
                                // logged, and the chain goes on to completeOperation.
                                throw new RuntimeException(e);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            return Futures.immediateFuture(null);
                        }
                        , AsyncTask.SERIAL_EXECUTOR)
                .transform((ignored) -> completeOperation(sbdBleDevice, (ListenableFuture) ignored), Util.mainThreadExecutor(service.getApplicationContext()))
                .catching(Exception.class, operationException -> handleFailure(sbdBleDevice, (Exception) operationException), Util.mainThreadExecutor(service.getApplicationContext()));
    }

    /**
     * Returns the write's future, so the transformAsync stage that calls this waits for chunk
     * index before the next chunk is written.
     */
    private FluentFuture writeScheduleEvent(int index, SBDBleDevice sbdBleDevice, FluentFuture input) {
        Log.d(TAG, "index " + index + " Write ScheduleData " + ByteUtils.bytesToHex(chunkedBytes.get(index)));
        return sbdBleDevice.writeCharacteristic("area_light", "schedule_event", chunkedBytes.get(index));
    }

    @Override
    public void setListener(Listener listener){
        // Can also restore notification after onFinish has cleared the listener.
        this.listener = listener;
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private LightScheduleOperationNew(Builder builder){
        this.service = builder.service;
        this.mDevice = builder.mDevice;
        this.characteristicName = builder.characteristic;
        this.serviceName = builder.serviceId;
        this.chunkedBytes = builder.chunkedBytes;
        this.listener = builder.listener;
        this.disconnect = builder.disconnect;
        this.repetitionAdder = builder.repetitionAdder;
    }

    private FluentFuture writeAuthPassword(SBDBleDevice sbdBleDevice) {
        // The password comes from the Device and is converted by ByteUtils.hexToAsciiBytes.
        return sbdBleDevice.writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
    }

    private ListenableFuture writeAuthPasswordWithRetry(SBDBleDevice sbdBleDevice, Object o) {
        // The lambda starts a new write each time retryingFutureTask calls it, with 2 and
        // BleError.class passed to that helper. The previous stage's value o is ignored.
        return Util.retryingFutureTask(() -> writeAuthPassword(sbdBleDevice), 2, BleError.class);
    }

    private Object completeOperation(SBDBleDevice sbdBleDevice, ListenableFuture future) {
        // Runs on the main-thread executor after every earlier stage. It disconnects only when
        // disconnect is set, then reports success.
        if (disconnect) sbdBleDevice.disconnect();
        onFinish(true);
        return null;
    }

    private Object handleFailure(SBDBleDevice sbdBleDevice, Exception e) {
        // Reached from any failed stage, including the connect. It disconnects regardless of the
        // disconnect flag and reports false.
        Log.e(TAG, "Failed to complete BLE Operation", e);
        sbdBleDevice.disconnect();
        onFinish(false);
        return null;
    }

    /**
     * disconnect defaults to true, and other fields stay null or 0 unless set. service and
     * chunkedBytes must be set, because onStart uses both.
     */
    public static class Builder{

        public String characteristic;
        public BluetoothLeService service;
        public ArrayList<byte[]> chunkedBytes;
        public Device mDevice;
        public String serviceId;
        public boolean disconnect = true;
        public Listener listener;
        public int repetitionAdder;

        public Builder setCharacteristicName(String characteristicName){
            this.characteristic = characteristicName;
            return this;
        }

        /**
         * Set the Bluetooth service used by this operation
         * @param bluetoothLeService the Bluetooth service required for communication
         * @return the builder reference
         */
        public Builder setService(BluetoothLeService bluetoothLeService){
            this.service = bluetoothLeService;
            return  this;
        }

        public Builder setServiceIdName(String serviceName){
            this.serviceId = serviceName;
            return this;
        }

        /**
         * Set the device with which this operation is communication
         * @param device the device with which to communicate
         * @return the builder
         */
        public Builder setDevice(Device device){
            this.mDevice = device;
            return this;
        }

        public Builder setListener(Listener lis){
            this.listener = lis;
            return this;
        }

        public Builder setDisconnect(boolean value){
            this.disconnect = value;
            return this;
        }

        public Builder setChunkedBytes(ArrayList<byte[]> bytes){
            this.chunkedBytes = bytes;
            return this;
        }

        public Builder setRepetitionAdder(int adder){
            this.repetitionAdder = adder;
            return this;
        }

        public LightScheduleOperationNew build(){
            return new LightScheduleOperationNew(this);
        }
    }
}
