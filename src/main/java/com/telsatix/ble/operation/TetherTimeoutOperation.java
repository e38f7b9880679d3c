/*
 * Writes tether warning and disable timeouts to a device through GATT writes driven by onWrite:
 * pairing control first, then the password, then the config as soon as the password write
 * completes, with no auth status read. onAuthenticated, when called, writes the same config
 * payload. It logs under the tag "TetherOperation", the same tag as TetherOperation. onWrite
 * returns true only when the config write completes.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.util.ByteUtils;

import java.util.UUID;

public class TetherTimeoutOperation extends BaseOperation {
    public static final String TAG = "TetherOperation";
    public int    warningTimeout;
    public int    disableTimeout;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onAuthenticated(String deviceAddress) {
        // Builds the same bytes as createTetherConfigBytes, disable timeout first, then warning
        // timeout.
        byte[] payload = ByteUtils.concatenate(ByteUtils.toByteArray(disableTimeout), ByteUtils.toByteArray(warningTimeout));
        service.requestWrite(deviceAddress, BLEParameters.getTetherConfigUUID(device.getPti()), payload);
    }

    @Override
    public void onStart(String deviceAddress) {
        service.requestWrite(deviceAddress, BLEParameters.getPairingControl(device.getPti()), new byte[]{0x01});
    }

    @Override
    public boolean onWrite(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(BLEParameters.getPairingControl(device.getPti()))) {
            AndroidLog.d(getTag(), "Successfully wrote pairing control Tether.");
            service.requestWrite(deviceAddress, BLEParameters.getAuthPass(device.getPti()),
                BaseOperation.createPasswordBytes(device.getPassword()));
        } else if (uuid.equals(BLEParameters.getAuthPass(device.getPti()))) {
            AndroidLog.d(getTag(), "Successfully wrote PASSWORD control Tether.");
            // The config write follows the password write directly, without waiting for
            // authentication.
            byte[] payload = createTetherConfigBytes(warningTimeout, disableTimeout);
            service.requestWrite(deviceAddress, BLEParameters.getTetherConfigUUID(device.getPti()), payload);
        } else if (uuid.equals(BLEParameters.getTetherConfigUUID(device.getPti()))) {
            return true;
        }
        return false;
    }

    /**
     * The arguments are warning then disable, but the output puts the disable bytes before the
     * warning bytes.
     */
    public static byte[] createTetherConfigBytes(int warningTimeout, int disableTimeout) {
        byte disableTimeOutByte[] = ByteUtils.toByteArray(disableTimeout);
        byte warningByte[] = ByteUtils.toByteArray(warningTimeout);
        byte[] bytes = ByteUtils.concatenate(disableTimeOutByte, warningByte);
        return bytes;
    }

    private TetherTimeoutOperation(Builder builder) {
        super(builder);
        this.warningTimeout = builder.warningTimeout;
        this.disableTimeout = builder.disableTimeout;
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
            return new TetherTimeoutOperation(this);
        }

    }
}
