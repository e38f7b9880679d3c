/*
 * Decommissions a device through a fixed BLE sequence keyed by the device's PTI. onStart writes
 * 0x01 to pairing control. onWrite then writes the password to the auth-pass characteristic, and
 * after that write requests the auth status. onRead writes 0x00 to the commission characteristic
 * only when the status shows unlocked. Each step is started by the callback of the step before it,
 * so the steps run strictly in order.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.util.UUID;

public class DecommissionOperation implements Operation {

    public final BluetoothLeService service;
    public final Device mDevice;
    public Listener listener;

    public static final String TAG = "DecommissionOperation";

    public DecommissionOperation(BluetoothLeService service, Device device) {
        this.service = service;
        this.mDevice = device;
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

        UUID uuid = characteristic.getUuid();

        if (uuid.equals(BLEParameters.getAuthStatus(mDevice.getPti()))) {

            byte[] data = characteristic.getValue();

            // Unlocked means a non-empty value whose first byte is not zero. For example, {0x00}
            // or an empty array ends the sequence with no further write.
            boolean unlocked = data.length > 0 && data[0] != 0;

            if (unlocked) {
                // write the decommission characteristic with 0x00
                this.service.requestWrite(deviceAddress, BLEParameters.getCommissionUUID(mDevice.getPti()), new byte[]{0x00});
            }
        }

        // Returns false in every case, including after the commission write has been requested.
        return false;
    }

    @Override
    public void onStart(String deviceAddress) {

        // write the pairing control characteristic with 0x01
        UUID characteristic = BLEParameters.getPairingControl(mDevice.getPti());
        byte[] data = new byte[]{0x01};

        this.service.requestWrite(deviceAddress, characteristic, data);
    }

    @Override
    public boolean onWrite(String deviceAddress, BluetoothGattCharacteristic characteristic) {

        UUID characteristicUUID = characteristic.getUuid();

        if (characteristicUUID.equals(BLEParameters.getPairingControl(mDevice.getPti()))) {

            AndroidLog.d(TAG, "Successfully wrote pairing control.");
            // The password string passes through ByteUtils.hexToAsciiBytes before it is written.
            this.service.requestWrite(deviceAddress, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
        } else if (characteristicUUID.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {

            AndroidLog.d(TAG, "Successfully wrote to password.");
            this.service.requestRead(deviceAddress, BLEParameters.getAuthStatus(mDevice.getPti()));
        } else {

            // Returns true only when the commission write, the last step, completes; any other
            // UUID gives false.
            return (characteristicUUID.equals((BLEParameters.getCommissionUUID(mDevice.getPti()))));
        }

        return false;
    }

    @Override
    public void setListener(Listener listener) {

        this.listener = listener;
    }
}
