/*
 * Enables tethering on a device through a chain of GATT requests, where each completed write picks
 * the next step in onWrite. onStart writes pairing control; its completion writes the password;
 * the password completion requests a read of auth status. onAuthenticated, when called, writes
 * 0x01 to the tether characteristic, and that write's completion sends the warning and disable
 * timeouts to the tether config characteristic. The config write is the only one for which onWrite
 * returns true.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.util.ByteUtils;

import java.util.UUID;

public class TetherOperation extends BaseOperation {
    public static final String TAG = "TetherOperation";
    public String               mModelNumber;
    public int                  warningTimeout;
    public int                  disableTimeout;

    public TetherOperation(Builder builder) {
        super(builder);
        this.warningTimeout = builder.warningTimeout;
        this.disableTimeout = builder.disableTimeout;
        this.mModelNumber = builder.mModelNumber;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onAuthenticated(String deviceAddress) {
        AndroidLog.d(getTag(), "Successfully wrote Auth Status.");
        // Writing 0x01 to the tether characteristic leads, through onWrite, to the configuration
        // write.
        service.requestWrite(deviceAddress, BLEParameters.getTetherUUID(device.getPti()), new byte[]{0x01});

    }

    @Override
    public void onStart(String deviceAddress) {
        service.requestWrite(deviceAddress, BLEParameters.getPairingControl(device.getPti()), new byte[]{0x01});
    }

    /**
     * Characteristics are matched against the UUIDs derived from the device's PTI. Any
     * characteristic outside the four handled here returns false without a follow-up request.
     */
    @Override
    public boolean onWrite(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(BLEParameters.getPairingControl(device.getPti()))) {
            AndroidLog.d(getTag(), "Successfully wrote pairing control.");
            service.requestWrite(deviceAddress, BLEParameters.getAuthPass(device.getPti()),
                BaseOperation.createPasswordBytes(device.getPassword()));
        } else if (uuid.equals(BLEParameters.getAuthPass(device.getPti()))) {
            AndroidLog.d(getTag(), "Successfully wrote to password.");
            // After the password, the next step is a read of auth status rather than a write.
            service.requestRead(deviceAddress, BLEParameters.getAuthStatus(device.getPti()));
        } else if (uuid.equals(BLEParameters.getTetherUUID(device.getPti()))) {
            AndroidLog.d(getTag(), "Successfully wrote to TetherUUID.");
            byte[] payload = createTetherConfigBytes(warningTimeout, disableTimeout);
            service.requestWrite(deviceAddress, BLEParameters.getTetherConfigUUID(device.getPti()), payload);
        } else if (uuid.equals(BLEParameters.getTetherConfigUUID(device.getPti()))) {
            // Returns true only once the final configuration write of the chain completes.
            return true;
        }
        return false;
    }

    /**
     * The argument order is warning then disable, but the bytes are disable first, then warning,
     * each converted by ByteUtils.toByteArray.
     */
    public static byte[] createTetherConfigBytes(int warningTimeout, int disableTimeout) {
        byte disableTimeOutByte[] = ByteUtils.toByteArray(disableTimeout);
        byte warningByte[] = ByteUtils.toByteArray(warningTimeout);
        byte[] bytes = ByteUtils.concatenate(disableTimeOutByte, warningByte);
        return bytes;

    }

    public static class Builder extends BaseOperation.Builder<Builder> {
        public String mModelNumber;
        public int    warningTimeout;
        public int    disableTimeout;

        public Builder() {
            super(Builder.class);
        }

        public Builder setModelNumber(String modelNumber) {
            this.mModelNumber = modelNumber;
            return this;
        }

        public Builder setWarningTimeout(int warningTimeout) {
            this.warningTimeout = warningTimeout;
            return this;
        }

        public Builder setDisableTimeout(int disableTimeout) {
            this.disableTimeout = disableTimeout;
            return this;
        }

        @Override
        public Operation build() {
            return new TetherOperation(this);
        }

    }
}
