/*
 * Runs one light command over GATT as a chain of writes and reads, with commandType choosing the
 * branch at each callback. onStart writes the device password, or the connection timeout value
 * when isConnected is set, and a password write is followed by the timeout write. The timeout
 * write then dispatches: toggle and slider first read the virtual button state, identify and
 * switch write the payload, time reset ends, and CMD_NONE subscribes to on/off notifications.
 * Reads fill dataValue and may issue the on, off or intensity write. commandType returns to
 * CMD_NONE once the final write of a toggle, slider or identify lands.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.util.Arrays;
import java.util.UUID;

public class HtLightWriteOperation implements Operation {
    public static final String TAG = "HTLightWriteOperation";
    /**
     * Last state read: "1:" plus the parsed virtual button value, or "3:" plus the intensity. It
     * stays null until a read parses.
     */
    public String dataValue = null;
    public final BluetoothLeService service;
    public Listener listener;
    public final Device mDevice;
    public final byte[] payload;
    /**
     * Set by the builder and moved back to CMD_NONE after toggle, intensity and identify writes
     * complete, so later reads and notifications take the CMD_NONE path.
     */
    public int commandType = CMD_NONE;
    /**
     * When true, onStart skips the password write and begins with the timeout write.
     */
    public boolean isConnected = false;
    /**
     * Read only after an intensity write: true subscribes to on/off notifications instead of
     * returning true.
     */
    public boolean shouldSubscribe = false;

    public String getDataValue() {
        return dataValue;
    }

    public static final int CMD_NONE = 0;
    public static final int CMD_HTAS_LIGHT_SWITCH = 1;
    public static final int CMD_HTAS_LIGHT_TOGGLE = 2;
    public static final int CMD_HTAS_LIGHT_SLIDER = 3;
    public static final int CMD_HTAS_LIGHT_IDENTIFY = 4;
    public static final int CMD_HTAS_LIGHT_TIME_RESET = 5;

    public static final UUID LIGHT_CONTROL_SERVICE = UUID.fromString("00A20621-5A9B-CCFD-E202-24411FFF5612");

    /**
     * Enables notifications on the intensity characteristic of LIGHT_CONTROL_SERVICE by setting
     * the local flag and writing ENABLE_NOTIFICATION_VALUE to each of its descriptors. A missing
     * service makes the chained getCharacteristic call throw. The catch turns that into
     * onFinish(false), as happens for a null gatt or characteristic. On success it calls
     * listener.onStart, not onComplete.
     */
    private boolean subscribeToIntensity(String deviceAddress) {
        try {

            BluetoothGatt gatt = service.getBleGatt(deviceAddress);
            if (gatt == null) {
                onFinish(false);
                return false;
            }
            BluetoothGattCharacteristic characteristic = gatt
                    .getService(LIGHT_CONTROL_SERVICE)
                    .getCharacteristic(BLEParameters.HTAS_LIGHT_INTENSITY);

            if (characteristic == null) {
                onFinish(false);
                return false;
            }
            gatt.setCharacteristicNotification(characteristic, true);
            AndroidLog.d(TAG, "****NOTIFICATION set for intensity" + BLEParameters.HTAS_LIGHT_INTENSITY.toString());
            // Each descriptor write is issued in turn without waiting for the previous write's
            // callback.
            for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(dp);
                AndroidLog.d(TAG, "****NOTIFICATION description set for intensity" + dp.getUuid().toString());
            }
            listener.onStart(this);
            return true;
        } catch (Exception e) {
            AndroidLog.e(TAG, "Error while subsc2 ", e);
            onFinish(false);
            return false;
        }
    }

    /**
     * Same steps as subscribeToIntensity, but for the virtual button characteristic.
     */
    private boolean subscribeToOnOff(String deviceAddress) {
        try {

            BluetoothGatt gatt = service.getBleGatt(deviceAddress);
            if (gatt == null) {
                onFinish(false);
                return false;
            }
            BluetoothGattCharacteristic characteristic = gatt
                    .getService(LIGHT_CONTROL_SERVICE)
                    .getCharacteristic(BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON);

            if (characteristic == null) {
                onFinish(false);
                return false;
            }
            gatt.setCharacteristicNotification(characteristic, true);
            AndroidLog.d(TAG, "****NOTIFICATION set for " + BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON.toString());
            for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(dp);
                AndroidLog.d(TAG, "****NOTIFICATION description set for " + dp.getUuid().toString());
            }
            listener.onStart(this);
            return true;
        } catch (Exception e) {
            AndroidLog.e(TAG, "Error while subsc1 ", e);
            onFinish(false);
            return false;
        }
    }

    final static public byte[] HTAS_LIGHT_ON = {0x01, 0x00};
    final static public byte[] HTAS_LIGHT_OFF = {0x00, 0x03};
    final static public byte[] HTAS_LIGHT_TIMEOUT = {(byte) 0x90, 0x5f, 0x01, 0x00};


    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void onFinish(boolean result) {
        if (listener != null) {
            listener.onComplete(this, result);
        }
    }

    /**
     * Each byte becomes two lowercase hex digits plus a space, so {0x0A, (byte) 0xFF} gives "0a ff
     * ". Null or empty input returns null, not an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, so (byte) 0xFF prints as ff
            // rather than ffffffff.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean onRead(String address, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();

        byte[] value = characteristic.getValue();
        // A value equal to the service's descriptor-write success marker is handled before any
        // UUID check, and it starts the intensity subscription.
        if (Arrays.equals(BluetoothLeService.MAGIC_STRING_DESCRIPTOR_WRITE_CHARACTERISTIC_VALUE_SUCCESS, value)) {
            subscribeToIntensity(address);
            return true;
        }

        if (uuid.equals(BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON)) {

            // trim drops the trailing space left by bytesToHexString.
            String data = bytesToHexString(characteristic.getValue()).trim();
            AndroidLog.d(TAG, "Successfully read light power." + data);
            try {


                String[] split = data.split(" ");
                // Only the first byte's hex text is parsed, and it is parsed as decimal. {0x00,
                // 0x03} gives "00 03", so split[0] is "00", parseInt gives 0 and dataValue is
                // "1:0". Text with letters, such as "0a", throws and is logged by the catch below.
                int parseInt = Integer.parseInt(split[0]);
                dataValue = "1:" + parseInt;


                // CMD_NONE means the command already finished, so this is a later read or
                // notification; the listener gets onComplete with false.
                if (commandType == CMD_NONE) {

                    listener.onComplete(this, false);

                } else {
                    // If the light is off, toggle and slider both switch it on first, and the
                    // virtual button write callback then sends the slider's intensity. If it is
                    // on, toggle switches it off, slider writes the intensity directly, and other
                    // commands do nothing.
                    if (parseInt == 0)  // light is off
                    {
                        if (commandType == CMD_HTAS_LIGHT_TOGGLE
                                || commandType == CMD_HTAS_LIGHT_SLIDER) {
                            service.requestWrite(address, BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON, HTAS_LIGHT_ON);
                        }

                    } else {
                        if (commandType == CMD_HTAS_LIGHT_TOGGLE)
                        {
                            service.requestWrite(address, BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON, HTAS_LIGHT_OFF);

                        } else if (commandType == CMD_HTAS_LIGHT_SLIDER) {
                            AndroidLog.d(TAG, "Writing intensity1 to " + BLEParameters.HTAS_LIGHT_INTENSITY + ", " + ByteUtils.bytesToHex(this.payload));
                            service.requestWrite(address, BLEParameters.HTAS_LIGHT_INTENSITY, this.payload);
                        }
                    }
                }


            } catch (Exception e) {
                AndroidLog.e(TAG, "power exception", e);
            }



        } else if (uuid.equals(BLEParameters.HTAS_LIGHT_INTENSITY)) {
            String data = bytesToHexString(characteristic.getValue()).trim();
            AndroidLog.d(TAG, "Successfully read light intensity." + data);
            try {
                // The whole trimmed text is parsed as base 16, so a one-byte value {0x64} gives
                // 100 and dataValue "3:100". A multi-byte value keeps its inner spaces and throws,
                // which is logged.
                int hex = Integer.parseInt(data, 16);
                dataValue = "3:" + hex;

                if (commandType == CMD_NONE) {
                    listener.onComplete(this, false);
                }
            } catch (Exception ex) {
                AndroidLog.e(TAG, "Intensity exception", ex);
            }
        }
        // Always false; reads report only through the listener.onComplete calls above.
        return false;
    }


    @Override
    public void onStart(String address) {

        AndroidLog.d(TAG, "Write Start **" + address);
        if (!isConnected) {
            AndroidLog.d(TAG, "Write Auth **");
            // The password text is converted by ByteUtils.hexToAsciiBytes, and its write callback
            // continues with the timeout write.
            this.service.requestWrite(address, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(this.mDevice.getPassword()));

        } else {
            AndroidLog.d(TAG, "Write Timeout **");

            this.service.requestWrite(address, BLEParameters.HTAS_LIGHT_CONNECTION_TIMEOUT, HTAS_LIGHT_TIMEOUT);

        }

    }

    @Override
    public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {
        UUID charUUID = characteristic.getUuid();
        if (charUUID.equals(BLEParameters.getPairingControl(this.mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote pairing control.");
            this.service.requestWrite(address, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(this.mDevice.getPassword()));
        } else if (charUUID.equals(BLEParameters.getAuthPass(this.mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote to password.");
            this.service.requestWrite(address, BLEParameters.HTAS_LIGHT_CONNECTION_TIMEOUT, HTAS_LIGHT_TIMEOUT);
        } else if (charUUID.equals(BLEParameters.HTAS_LIGHT_INTENSITY)) {
            AndroidLog.d(TAG, "Successfully wrote to Light.");
            // Reset before the subscribe choice, so any following notification read takes the
            // CMD_NONE path.
            commandType = CMD_NONE;

            if (shouldSubscribe) {
                subscribeToOnOff(address);

            } else {
                return true;
            }
        } else if (charUUID.equals(BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON)) {
            AndroidLog.d(TAG, "Successfully wrote to Light.");


            // handling Toggle, after command written on toggle button, do nothing
            if (commandType == CMD_HTAS_LIGHT_TOGGLE) {
                commandType = CMD_NONE;

                return true;
            } else if (commandType == CMD_HTAS_LIGHT_SLIDER) {
                AndroidLog.d(TAG, "Writing intensity to " + BLEParameters.HTAS_LIGHT_INTENSITY + ", " + ByteUtils.bytesToHex(this.payload));
                service.requestWrite(address, BLEParameters.HTAS_LIGHT_INTENSITY, this.payload);
                // False because the intensity write's own callback still has to end the command.
                return false;
            } else if (commandType == CMD_HTAS_LIGHT_SWITCH) {


                return true;
            }



        } else if (charUUID.equals(BLEParameters.HTAS_LIGHT_CONNECTION_TIMEOUT)) {
            AndroidLog.d(TAG, "Successfully wrote to LIGHT Timeout 90 sec.");

            if (commandType == CMD_HTAS_LIGHT_TOGGLE
                    ||
                    commandType == CMD_HTAS_LIGHT_SLIDER) {
                AndroidLog.d(TAG, "Going to check light power status ");
                // A slider on an already connected light skips the power read and writes the
                // intensity at once. A slider after password auth, and every toggle, reads the
                // virtual button first so onRead can choose the next write.
                if (isConnected && commandType == CMD_HTAS_LIGHT_SLIDER) {
                    AndroidLog.d(TAG, "Writing intensity1 to " + BLEParameters.HTAS_LIGHT_INTENSITY + ", " + ByteUtils.bytesToHex(this.payload));
                    service.requestWrite(address, BLEParameters.HTAS_LIGHT_INTENSITY, this.payload);
                } else {
                    this.service.requestRead(address, BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON);
                }
                return false;

            } else if (commandType == CMD_HTAS_LIGHT_IDENTIFY) {
                AndroidLog.d(TAG, "Writing identify to " + BLEParameters.HTAS_LIGHT_IDENTIFY_UUID + ", " + ByteUtils.bytesToHex(this.payload));
                // Identify and switch fall through to return false here; their own write callbacks
                // end the command.
                service.requestWrite(address, BLEParameters.HTAS_LIGHT_IDENTIFY_UUID, this.payload);
            } else if (commandType == CMD_HTAS_LIGHT_SWITCH) {

                AndroidLog.d(TAG, "Writing light switch to " + BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON + ", " + ByteUtils.bytesToHex(this.payload));
                service.requestWrite(address, BLEParameters.HTAS_LIGHT_VIRTUAL_BUTTON, this.payload);
            } else if (commandType == CMD_HTAS_LIGHT_TIME_RESET) {
                // Timeout written no extra command to send
                return true;
            } else if (commandType == CMD_NONE) {
                // With no command, the timeout write only sets up the on/off subscription and
                // reports true.
                AndroidLog.d(TAG, "command none ");
                subscribeToOnOff(address);
                return true;
            }
        } else if (charUUID.equals(BLEParameters.HTAS_LIGHT_IDENTIFY_UUID)) {
            AndroidLog.d(TAG, "Successfully wrote to LIGHT Identify.");
            // Identify ends here, and the command resets so later reads take the CMD_NONE path.
            commandType = CMD_NONE;
            return true;
        }
        return false;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private HtLightWriteOperation(Builder builder) {
        this.service = builder.service;
        this.mDevice = builder.mDevice;
        this.payload = builder.payload;
        this.listener = builder.listener;
        // The builder field spelled comandType feeds commandType.
        this.commandType = builder.comandType;
        this.isConnected = builder.isConnected;
        this.shouldSubscribe = builder.shouldSubscribe;
    }

    public static class Builder {
        public Listener listener;
        public Device mDevice;
        public byte[] payload;
        public BluetoothLeService service;
        public int comandType = CMD_NONE;
        public boolean isConnected = false;
        public boolean shouldSubscribe = false;

        public HtLightWriteOperation build() {
            return new HtLightWriteOperation(this);
        }

        public Builder setCommandType(int command) {
            this.comandType = command;
            return this;
        }

        public Builder setConnected(boolean connected) {
            this.isConnected = connected;
            return this;
        }

        public Builder setDevice(Device device) {
            this.mDevice = device;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Maps true to {0x01} and false to {0x00}; whichever of this and setPayloadValue runs last
         * wins.
         */
        public Builder setPayload(boolean on) {
            this.payload = on ? new byte[]{0x01} : new byte[]{0x00};
            return this;
        }

        public Builder setPayloadValue(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder setService(BluetoothLeService service) {
            this.service = service;
            return this;
        }

        public Builder shouldSubscribe(boolean shouldIt) {
            this.shouldSubscribe = shouldIt;
            return this;
        }
    }
}
