/*
 * Writes a payload to one characteristic of a device only after a pairing handshake, and reports
 * the result through a listener. On the first start it writes 0x01 to the pairing control
 * characteristic. Each callback then moves the chain on: pairing control written, then password
 * written, then auth status read, then payload written. timeoutFlag holds a 30-second window in
 * which further starts write the payload directly. The timer's expiry or onFinish clears that
 * flag.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.CountDownTimer;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.util.UUID;

public class HTLightIntensityWriteOperation implements Operation {
    public final BluetoothLeService service;
    public Listener listener;
    public final Device mDevice;
    public final UUID characteristicUuid;
    public final byte[] payload;
    public static final String TAG = "WriteOperation";
    /**
     * Runs for 30 s with 2 s ticks that only log; its expiry is what closes the handshake window.
     */
    public CountDownTimer pollingTimer;
    /**
     * True from the first handshake until the timer expires or onFinish runs; while true, onStart
     * skips pairing.
     */
    public boolean timeoutFlag = false;

    private void startPollingTimer(long timeoutMillis) {
        // Cancelling the earlier timer keeps only one countdown alive, so a restart measures 30 s
        // from now.
        if (pollingTimer != null) {
            pollingTimer.cancel();
        }

        pollingTimer = new CountDownTimer(timeoutMillis, 2000) {
            public void onTick(long millisUntilFinished) {
                AndroidLog.d(TAG, "Countdown in progress.. ");
            }

            public void onFinish() {
                if (timeoutFlag) {
                    timeoutFlag = false;
                    pollingTimer.cancel();
                }
            }
        };

        pollingTimer.start();
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void onFinish(boolean result) {
        if (listener != null) {
            listener.onComplete(this, result);
        }
        // A cancelled CountDownTimer never calls onFinish, so timeoutFlag is cleared here
        // and a later start repeats the handshake.
        if (pollingTimer != null) {
            pollingTimer.cancel();
        }
        timeoutFlag = false;
    }

    @Override
    public boolean onRead(String address, BluetoothGattCharacteristic characteristic) {

        // Reads of other characteristics are ignored, and the result is false in every case; the
        // true result comes only from onWrite's payload branch.
        if (characteristic.getUuid().equals(BLEParameters.getAuthStatus(this.mDevice.getPti()))) {
            // An empty value counts as not authenticated. A first byte of 0x00 stops the chain
            // with no write and no listener call, while 0x01 sends the payload.
            boolean authenticated = characteristic.getValue().length > 0 && characteristic.getValue()[0] != 0;
            if (authenticated) {
                this.service.requestWrite(address, this.characteristicUuid, this.payload);
            }
        }
        return false;
    }


    @Override
    public void onStart(String address) {
        if (!this.timeoutFlag) {
            this.timeoutFlag = true;
            startPollingTimer(30000);
            AndroidLog.d("**AL", "Write Start **" + address);
            UUID control = BLEParameters.getPairingControl(this.mDevice.getPti());
            byte[] b = new byte[]{0x01};
            this.service.requestWrite(address, control, b);
        } else {
            AndroidLog.d("**AL", "Skipping Connect **" + address);
            this.service.requestWrite(address, this.characteristicUuid, this.payload);
        }
    }

    @Override
    public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {
        UUID charUUID = characteristic.getUuid();
        if (charUUID.equals(BLEParameters.getPairingControl(this.mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote pairing control.");
            // The device password goes through ByteUtils.hexToAsciiBytes before it is written to
            // the auth pass characteristic.
            this.service.requestWrite(address, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(this.mDevice.getPassword()));
        } else if (charUUID.equals(BLEParameters.getAuthPass(this.mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote to password.");
            this.service.requestRead(address, BLEParameters.getAuthStatus(this.mDevice.getPti()));
        } else if (charUUID.equals(this.characteristicUuid)) {
            // True only for the write to the target characteristic; the handshake writes return
            // false.
            return true;
        }
        return false;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * No field is checked, so a builder without a service or device yields an object whose onStart
     * throws a NullPointerException.
     */
    private HTLightIntensityWriteOperation(Builder builder) {
        this.service = builder.service;
        this.mDevice = builder.mDevice;
        this.characteristicUuid = builder.characteristic;
        this.payload = builder.payload;
        this.listener = builder.listener;
    }

    public static class Builder {
        public Listener listener;
        public Device mDevice;
        public UUID characteristic;
        public byte[] payload;
        public BluetoothLeService service;

        public HTLightIntensityWriteOperation build() {
            return new HTLightIntensityWriteOperation(this);
        }

        public Builder setCharacteristicUuid(UUID uuid) {
            this.characteristic = uuid;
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
    }
}
