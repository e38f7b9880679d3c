/*
 * Ends a loan with a shorter write chain: pairing control, auth password, enable, then 0 to the
 * loan characteristic. Each confirmed write in onWrite requests the next one. The loan write
 * returns true, which the runner turns into success. onFinish then clears the device's loaned flag
 * and tells the listener. The device PTI selects every UUID, so the Builder must set the device
 * and service before the runner starts.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.security.InvalidParameterException;
import java.util.UUID;

public class ReclaimOperation implements Operation {

    public static final String TAG = "CommissionOperation";
    public String mModelNumber;
    public BluetoothLeService mService;
    public Device mDevice;
    public Operation.Listener mListener;

    /**
     * Leaves every field null; only the Builder fills them.
     */
    public ReclaimOperation() {

    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void onFinish(boolean wasSuccessful) {
        if(wasSuccessful) {
            mDevice.setLoaned(false);
        }

        if(mListener != null) {
            mListener.onComplete(this, wasSuccessful);
        }
    }

    @Override
    public void onStart(String macAddress) {
        UUID charUuid = BLEParameters.getPairingControl(mDevice.getPti());
        byte[] value = {(byte)1};
        mService.requestWrite(macAddress, charUuid, value);
    }

    @Override
    public boolean onWrite(String macAddress, BluetoothGattCharacteristic characteristic) {
        UUID charUuid = characteristic.getUuid();

        if (charUuid.equals(BLEParameters.getPairingControl(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote pairing control.");
            mService.requestWrite(macAddress, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
        } else if (charUuid.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote loan name.");
            mService.requestWrite(macAddress,BLEParameters.getEnableUUID(mDevice.getPti()), new byte[]{(byte)1});
        } else if (charUuid.equals(BLEParameters.getEnableUUID(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote loan duration.");
            // Writes 0 where LoanOperation writes 1 to the same characteristic.
            mService.requestWrite(macAddress, BLEParameters.getLoanUUID_PTI(mDevice.getPti()), new byte[]{(byte) 0} );
        } else if (charUuid.equals(BLEParameters.getLoanUUID_PTI(mDevice.getPti()))) {
            // The loan write is the last step; no time, name, duration or tether values are
            // written.
            return true;
        }

        return false;
    }

    @Override
    public boolean onRead(String macAddress, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public void setListener(Operation.Listener listener) {
        mListener = listener;
    }


    /**
     * build() checks only the model number, which setDevice copies from the device, so building
     * without setDevice throws InvalidParameterException.
     */
    public static class Builder {
        public ReclaimOperation mOperation;

        public Builder() {
            mOperation = new ReclaimOperation();
        }

        public ReclaimOperation build() {
            if(mOperation.mModelNumber == null) {
                throw new InvalidParameterException("Model number must be specified.");
            }

            return mOperation;
        }

        public Builder setDevice(Device device) {
            mOperation.mDevice = device;
            mOperation.mModelNumber = device.getModelNumber();
            return this;
        }

        public Builder setService(BluetoothLeService btleService) {
            mOperation.mService = btleService;
            return this;
        }
    }
}
