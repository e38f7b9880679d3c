/*
 * Drives a tool's configuration characteristics through BluetoothLeService request calls and
 * reacts to the resulting GATT read and write callbacks. onStart issues a read, a config-data
 * write or an empty connection-timeout write, depending on mOperationType. onWrite then chains the
 * next request from the characteristic just written: config data, then the second config data
 * characteristic, then connection timeout. onRead stores the value into data and checks status
 * bytes. Instances come either from the public constructor, which wraps an existing Device, or
 * from Builder, which creates a new Device from its fields; onFinish forwards the outcome to
 * listener.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.util.Arrays;
import java.util.UUID;

public class ConfigModeOperation implements Operation {

    /**
     * Constants
     */
    public static final String TAG = "ConfigOpr**";

    public final String deviceAddress;
    public final String deviceName;
    public final BluetoothLeService service;
    /**
     * Holds one of the ACTION_ constants below, which onStart switches on.
     */
    public String mOperationType;
    /**
     * Only the read and config-data write in onStart address this UUID. The timeout write always
     * targets DRILL_CONNECTION_TIMEOUT and only logs this value.
     */
    public UUID mTargetedUUID;
    public final byte[] payload;
    public final byte[] extraPayload;
    public Listener listener;

    /**
     * State
     **/
    public Device mDevice;
    /**
     * Holds the last value seen by onRead, which getData returns.
     */
    public byte[] data;

    /**
     * Actions
     */
    public static final String ACTION_CHARACTERISTIC_WRITTEN = "toolconnect.ble.action_characteristic_written";
    public static final String ACTION_CHARACTERISTIC_WRITTEN_PAYLOAD_1 = "toolconnect.ble.action_characteristic_written_payload_1";
    public static final String ACTION_CHARACTERISTIC_WRITTEN_TIMEOUT = "toolconnect.ble.action_characteristic_written_timeout";
    public static final String ACTION_SAVE_TOOL_CONFIG = "toolconnect.ble.action_characteristic_save_tool_config";
    public static final String ACTION_CHARACTERISTIC_READ = "toolconnect.ble.action_characteristic_read";
    public static final String ACTION_EXIT_TOOL_CONFIG = "toolconnect.ble.action_characteristic_exit_tool_config";


    /**
     * Leaves mOperationType, mTargetedUUID and listener null, so they must be set before onStart.
     * device must be non-null because its name and address are read here.
     */
    public ConfigModeOperation(BluetoothLeService service, Device device, byte[] payload, byte[] extraPayload) {
        this.service = service;
        this.deviceName = device.getName();
        this.deviceAddress = device.getMacAddress();

        this.mDevice = device;
        this.payload = payload;
        this.extraPayload = extraPayload;
    }


    /**
     * Used only by Builder.build, so any builder field left unset arrives as null. The password
     * and model number are kept only on the new Device.
     */
    private ConfigModeOperation(Builder builder) {

        service = builder.service;
        deviceAddress = builder.deviceAddress;
        deviceName = builder.deviceName;
        String devicePassword = builder.devicePassword;

        mOperationType = builder.operationType;
        listener = builder.listener;
        String modelNumber = builder.modelNumber;
        mTargetedUUID = builder.targetedUUID;
        payload = builder.payload;
        extraPayload = builder.extraPayload;

        mDevice = new Device();
        mDevice.setMacAddress(deviceAddress);
        mDevice.setName(deviceName);
        mDevice.setPassword(devicePassword);
        mDevice.setModelNumber(modelNumber);
    }

    public byte[] getData() {

        return this.data;
    }

    @Override
    public Device getDevice() {

        return this.mDevice;
    }

    @Override
    public void onFinish(boolean success) {

        this.listener.onComplete(this, success);
    }

    @Override
    public boolean onRead(String deviceAddress, BluetoothGattCharacteristic characteristic) {

        UUID charUuid = characteristic.getUuid();

        // The value is stored before any UUID check, so data holds the latest read even when this
        // method returns false.
        this.data = characteristic.getValue();

        if (charUuid.equals(BLEParameters.DRILL_CONFIG_DATA)) {

            AndroidLog.d(TAG, "Received ConfigData response: " + ByteUtils.bytesToHex(data));

            return true;

        } else if (charUuid.equals(BLEParameters.DRILL_CONFIG_ENABLE)) {

            // A status of 0 returns false; any other value returns true.
            int statusByte = ByteUtils.convertBytesToUint8S(data);

            if (statusByte == 0) {

                return false;
            }
            return true;
        } else if (charUuid.equals(BLEParameters.DRILL_CONFIG_SET_NV_TABLE)) {
            AndroidLog.d(TAG, "Received DRILL_CONFIG_SET_NV_TABLE response: " + ByteUtils.bytesToHex(data));
            int statusByte = ByteUtils.convertBytesToUint8S(data);

            // Only 170 returns true; any other value falls through to the final false.
            if (statusByte == 170) {
                AndroidLog.d(TAG, "Received DRILL_CONFIG_SET_NV_TABLE response: RETURNING TRUE");
                return true;
            }


        }

        return false;
    }

    @Override
    public void onStart(String deviceAddress) {

        // Only three action types start a request here; ACTION_SAVE_TOOL_CONFIG,
        // ACTION_EXIT_TOOL_CONFIG and any other value start nothing.
        switch (mOperationType) {

            case ACTION_CHARACTERISTIC_READ:

                AndroidLog.d(TAG, "READING **" + mTargetedUUID);

                service.requestRead(deviceAddress, mTargetedUUID);

                break;
            case ACTION_CHARACTERISTIC_WRITTEN:

                AndroidLog.d(TAG, "Writing 1st Characteristic >>>>> " + mTargetedUUID + ">>>>>>" + Arrays.toString(payload));

                service.requestWrite(deviceAddress, mTargetedUUID, payload);

                break;
            case ACTION_CHARACTERISTIC_WRITTEN_TIMEOUT:

                AndroidLog.d(TAG, "*** WRITING TIMEOUT **" + mTargetedUUID);

                // Sends an empty byte array to the fixed timeout characteristic; mTargetedUUID is
                // only logged.
                service.requestWrite(deviceAddress, BLEParameters.DRILL_CONNECTION_TIMEOUT, new byte[]{});

                break;
        }
    }

    @Override
    public boolean onWrite(String deviceAddress, BluetoothGattCharacteristic characteristic) {

        // Each write callback triggers the next write. CONFIG_DATA leads to CONFIG_DATA_2 when
        // extraPayload is set, otherwise straight to CONNECTION_TIMEOUT. CONFIG_DATA_2 and
        // SET_NV_TABLE both lead to CONNECTION_TIMEOUT. Every handled UUID returns true except
        // CONFIG_DATA with an extra payload, which falls through to false while the second write
        // is pending.
        UUID charUuid = characteristic.getUuid();

        characteristic.getValue();

        if (charUuid.equals(BLEParameters.DRILL_CONFIG_DATA)) {

            // Without an extra payload, the second config write is skipped.
            if (extraPayload == null) {

                service.requestWrite(deviceAddress, BLEParameters.DRILL_CONNECTION_TIMEOUT, new byte[]{});

                return true;

            }

            AndroidLog.d(TAG, "Writing 2nd Characteristic >>>>> " + BLEParameters.DRILL_CONFIG_DATA_2 + ">>>>>>" + Arrays.toString(extraPayload));
            AndroidLog.d(">> TAPPING >>", "Writing 2nd Characteristic >>>>> " + BLEParameters.DRILL_CONFIG_DATA_2 + ">>>>>>" + Arrays.toString(extraPayload));

            service.requestWrite(deviceAddress, BLEParameters.DRILL_CONFIG_DATA_2, extraPayload);

        } else if (charUuid.equals(BLEParameters.DRILL_CONFIG_DATA_2)) {

            AndroidLog.d(TAG, "Writing 2nd Characteristic >>>>> DONE!!");
            service.requestWrite(deviceAddress, BLEParameters.DRILL_CONNECTION_TIMEOUT, new byte[]{});
            return true;

        } else if (charUuid.equals(BLEParameters.DRILL_CONFIG_SET_NV_TABLE)) {

            service.requestWrite(deviceAddress, BLEParameters.DRILL_CONNECTION_TIMEOUT, new byte[]{});
            return true;


        } else if (charUuid.equals(BLEParameters.DRILL_CONNECTION_TIMEOUT)) {

            AndroidLog.d(TAG, "TimeOut SUCCESS!! ");

            return true;

        } else if (charUuid.equals(BLEParameters.DRILL_CONFIG_ENABLE)) {

            AndroidLog.d(TAG, "Exit Config: SUCCESS!! ");

            return true;

        }

        // Characteristics not listed above return false.
        return false;
    }

    @Override
    public void setListener(Listener listener) {

        this.listener = listener;
    }

    /**
     * Builder
     */
    public static class Builder {

        public BluetoothLeService service;
        public String deviceAddress;
        public String deviceName;
        public String devicePassword;
        public String operationType;
        public String modelNumber;

        public Listener listener;
        public UUID targetedUUID;
        public byte[] payload;
        public byte[] extraPayload;


        public Builder() {

        }

        /**
         * Performs no validation, so missing fields reach the private constructor as null.
         */
        public ConfigModeOperation build() {

            return new ConfigModeOperation(this);
        }

        public Builder setDeviceAddress(String deviceAddress) {

            this.deviceAddress = deviceAddress;

            return this;
        }

        public Builder setDevicePassword(String devicePassword) {

            this.devicePassword = devicePassword;

            return this;
        }

        /**
         * Stores the value into deviceName, which the built operation copies into its Device name.
         */
        public Builder setDeviceType(String deviceName) {

            this.deviceName = deviceName;

            return this;
        }

        public Builder setListener(Listener listener) {

            this.listener = listener;

            return this;
        }

        public Builder setModelNumber(String modelNumber) {

            this.modelNumber = modelNumber;

            return this;
        }

        public Builder setOperationType(String operationType) {

            this.operationType = operationType;

            return this;
        }

        public Builder setPayload(byte[] payload) {

            this.payload = payload;

            return this;
        }

        public Builder setExtraPayload(byte[] extraPayload) {

            this.extraPayload = extraPayload;

            return this;
        }

        public Builder setService(BluetoothLeService service) {

            this.service = service;

            return this;
        }

        public Builder setTargetedUUID(UUID targetedUUID) {

            this.targetedUUID = targetedUUID;

            return this;
        }
    }
}
