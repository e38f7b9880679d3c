/*
 * Reads usage data from a drill as a series of GATT callbacks that the service drives. onStart
 * writes 1 to pairing control. When onWrite sees that write, it sends the password, and when it
 * sees the password write, it requests the first read. Each onRead branch stores one value and
 * requests the next characteristic, in this order: total runtime, trigger pulls, SBS firmware, SBS
 * hardware, last shutdown. onRead returns true only after the last value has been stored. Callers
 * read the results through the getters, and getTotalRuntime scales the raw count.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.util.UUID;

public class DrillReadOperation implements Operation{
    public static final String TAG = "DrillReadOperation";
    public BluetoothLeService service;
    public Listener listener;

    public Device mDevice;
    /**
     * Raw counter as read from the device. getTotalRuntime converts it.
     */
    public int totalTriggerPulls;
    public int totalRuntime;

    public int lastShutDown;
    public UUID characteristicUuid;
    /**
     * Hex string taken from the builder. It is turned into bytes for the password write.
     */
    public String mPassword;

    public byte[] data;

    /**
     * Multiplier for the raw runtime. For example, a raw value of 1000 gives 1000 × 0.005 = 5.0,
     * which getTotalRuntime truncates to 5.
     */
    public final static double DRILL_RUNTIME_CONV_FACTOR = 0.005d;
    public String sbsFirmware="";
    public String getSbsFirmware() {
        return sbsFirmware;
    }
    public String sbsHardware="";
    public String getSbsHardware() {
        return sbsHardware;
    }

    public int getLastShutDown() {
        return lastShutDown;
    }

    /**
     * Copies every builder field, including a listener that the builder has no setter for.
     * setListener can replace it later.
     */
    public DrillReadOperation(Builder builder) {
        this.service = builder.service;
        this.mDevice = builder.mDevice;
        this.characteristicUuid = builder.characteristic;
        this.listener = builder.listener;
        this.mPassword = builder.devicePassword;
    }

    public DrillReadOperation() {
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    public byte[] getData() {
        return data;
    }

    public int getTotalTriggerPulls() {
        return totalTriggerPulls;
    }

    public int getTotalRuntime() {
        // The cast to int truncates, so a raw value of 199 gives 0.995 and returns 0.
        return (int) (DRILL_RUNTIME_CONV_FACTOR * totalRuntime);
    }

    @Override
    public void onFinish(boolean success) {
        if (listener != null) {
            listener.onComplete(this, success);
        }
    }

    @Override
    public boolean onRead(String deviceMacAddress, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(BLEParameters.DRILL_TOTAL_RUNTIME)) {
            // Stores the decoded runtime and then requests trigger pulls. This is the first read,
            // queued by the password write in onWrite.
            totalRuntime = ByteUtils.convertBytesToUint8S(characteristic.getValue());
            service.requestRead(deviceMacAddress, BLEParameters.DRILL_TRIGGER_PULLS);
        } else if (uuid.equals(BLEParameters.DRILL_TRIGGER_PULLS)) {
            totalTriggerPulls = ByteUtils.convertBytesToUint8S(characteristic.getValue());
            service.requestRead(deviceMacAddress, BLEParameters.DRILL_SBS_FIRMWARE_REVISION);
        } else if (uuid.equals(BLEParameters.DRILL_SBS_FIRMWARE_REVISION)) {
            AndroidLog.d(TAG,"Successfully Read SBS Firmware Version. > "+characteristic.getValue()+" >>>> "+ByteUtils.convertBytesToUint8S(characteristic.getValue())+"  >>>> "+ByteUtils.bytesToHex(characteristic.getValue()));
            // The hardware read is requested before sbsFirmware is assigned below. The firmware
            // string is formatted from the current value, not from a later callback.
            service.requestRead(deviceMacAddress, BLEParameters.DRILL_SBS_HARDWARE_REVISION);

            // Puts a dot after the first two hex characters. For example, if bytesToHex gives
            // "0103", the stored value is "01.03".
            sbsFirmware = new StringBuilder(ByteUtils.bytesToHex(characteristic.getValue())).insert(2, ".").toString();

            AndroidLog.d(TAG,"Successfully Read SBS Firmware Version. > "+characteristic.getValue()+" >>>> NEW HEX "+ sbsFirmware );
        } else if (uuid.equals(BLEParameters.DRILL_SBS_HARDWARE_REVISION)) {
            AndroidLog.d(TAG,"Successfully Read SBS Hardware Version. > >>  "+characteristic.getValue()+"  >>>> "+ByteUtils.convertBytesToUint8S(characteristic.getValue()));
            // Hardware is stored as plain hex with no dot.
            sbsHardware = ByteUtils.bytesToHex(characteristic.getValue());
            service.requestRead(deviceMacAddress, BLEParameters.DRILL_LAST_SHUTDOWN);
        } else if (uuid.equals(BLEParameters.DRILL_LAST_SHUTDOWN)) {
            AndroidLog.d(TAG,"Successfully Read Last ShutDown. > "+ByteUtils.convertBytesToUint8S(characteristic.getValue()));
            lastShutDown = ByteUtils.convertBytesToUint8S(characteristic.getValue());
            // Last step of the chain and the only branch that returns true. Any other UUID,
            // including one not listed here, returns false.
            return true;
        }

        return false;
    }

    @Override
    public void onStart(String deviceMacAddress) {
        AndroidLog.d("**", "Read Start **" + deviceMacAddress);
        // Write the pairing control first; the password follows in onWrite
        UUID pairUuid = BLEParameters.getPairingControl(mDevice.getPti());
        byte[] data_1 = new byte[]{1};
        service.requestWrite(deviceMacAddress, pairUuid, data_1);
    }

    @Override
    public boolean onWrite(String deviceMacAddress, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] data = characteristic.getValue();
        // These are two independent checks rather than an if-else. A pairing control write queues
        // the password, and a password write queues the first read.
        if (uuid.equals(BLEParameters.getPairingControl(mDevice.getPti()))) {
            AndroidLog.d(TAG,"Successfully wrote pairing control.");

            // The password goes to the auth characteristic for this device pti, so the pti used in
            // onStart and the one used here have to match for the chain to continue.
            service.requestWrite(deviceMacAddress, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(mPassword));
        }

        if (uuid.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {
            AndroidLog.d(TAG,"Successfully wrote to password.");
            service.requestRead(deviceMacAddress, BLEParameters.DRILL_TOTAL_RUNTIME);
        }

        return false;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Fluent builder. Every setter returns the same builder, and build passes it to the
     * DrillReadOperation constructor.
     */
    public static class Builder {
        public BluetoothLeService service;
        public UUID characteristic;
        public Listener listener;
        public Device mDevice;
        public String devicePassword;

        public Builder setService(BluetoothLeService service) {
            this.service = service;
            return this;
        }

        public Builder setCharacteristicUuid(UUID characteristic) {
            this.characteristic = characteristic;
            return this;
        }

        public Builder setDevice(Device device) {
            this.mDevice = device;
            return this;
        }

        public Builder setDevicePassword(String password) {
            this.devicePassword = password;
            return this;
        }

        public DrillReadOperation build() {
            return new DrillReadOperation(this);
        }
    }
}
