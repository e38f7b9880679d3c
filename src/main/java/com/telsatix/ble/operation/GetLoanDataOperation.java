/*
 * Reads a tool's loan record over BLE: its name, start time and duration. onStart writes pairing
 * control, and each confirmed write in onWrite issues the next one (password, then enable) until
 * the loan name is read. onRead then chains the start-time and duration reads and returns true
 * when the last one arrives. onWrite also holds a write chain from the time and loan-name
 * characteristics through start time, duration and the loan flag. Every UUID is chosen from the
 * pti field, except the password characteristic, which uses mDevice.getPti().
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class GetLoanDataOperation implements Operation {

    public static final String TAG = "CommissionOperation";

    public BluetoothLeService mService;
    public Operation.Listener mListener;
    public Device mDevice;
    public String mLoanName;
    public long mLoanStart;
    public long mLoanDuration;
    public long mLoanTo;
    /**
     * Set only through the Builder; it selects the pairing, enable and loan UUIDs.
     */
    public int pti;

    @Override
    public Device getDevice() {
        return mDevice;
    }

    public String getLoanToName() { return mLoanName; }
    public long getLoanToDate() { return mLoanStart; }
    public long getLoanToDuration() { return mLoanDuration; }

    @Override
    public void onFinish(boolean successful) {
        if(successful) {
            mDevice.setLoaned(true);
        }
        if (mListener != null) {
            mListener.onComplete(this, successful);
        }
    }

    @Override
    public boolean onRead(String address, BluetoothGattCharacteristic characteristic) {

        if(characteristic.getUuid().equals(BLEParameters.getLoanNameUUID_PTI(pti))) {
            byte[] data = characteristic.getValue();
            // The name bytes are decoded as UTF-8, then the start-time read is requested.
            mLoanName = ByteUtils.convertByteArrayToUTF8String(data);
            AndroidLog.d("**LOAN**TO", " >> "+mLoanName );

            mService.requestRead(address, BLEParameters.getLoanStartTimeUUID_PTI(pti));
        }
        else if(characteristic.getUuid().equals(BLEParameters.getLoanStartTimeUUID_PTI(pti))) {

            // The reply is put into a 4-byte little-endian buffer and read as a signed int, so
            // bytes 10 27 00 00 hex give 10000; a shorter reply is zero-padded at the high end,
            // and one over 4 bytes makes put throw.
            mLoanStart = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(characteristic.getValue()).getInt(0);
            mService.requestRead(address, BLEParameters.getLoanDurationUUID_PTI(pti));
        }
        else if(characteristic.getUuid().equals(BLEParameters.getLoanDurationUUID_PTI(pti))) {

            // Decoded the same way as the start time; reading the duration ends the operation by
            // returning true.
            mLoanDuration = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(characteristic.getValue()).getInt(0);
            return true;

        }
        return false;
    }


    @Override
    public void onStart(String address) {
        //Write Pairing Control
        UUID uuid = BLEParameters.getPairingControl(pti);
        byte[] value = new byte[] {0x01};

        AndroidLog.d(TAG, "Reading Loan For " + getDevice().getMacAddress());
        mService.requestWrite(address, uuid, value);
    }

    @Override
    public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();

        if (uuid.equals(BLEParameters.getPairingControl(pti))) {
            AndroidLog.d(TAG, "Successfully wrote pairing control.");
            // The password characteristic is looked up by mDevice.getPti() while the other UUIDs
            // use pti, so the two values must agree for the chain to match.
            mService.requestWrite(address, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(mDevice.getPassword()));

        }   else if (uuid.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote loan name.");
            mService.requestWrite(address, BLEParameters.getEnableUUID(pti), new byte[] {0x01});
        } else if (uuid.equals(BLEParameters.getEnableUUID(pti))) {

            AndroidLog.d(TAG, "Successfully wrote enable.");
            mService.requestRead(address, BLEParameters.getLoanNameUUID_PTI(pti));
        } else if (uuid.equals(BLEParameters.getTimeUUID_PTI(pti))) {

            AndroidLog.d(TAG, "Successfully wrote pairing control.");
            byte[] nameBytes = ByteUtils.hexToAsciiBytes(mLoanName);
            mService.requestWrite(address, BLEParameters.getLoanNameUUID_PTI(pti), nameBytes);
        } else if (uuid.equals(BLEParameters.getLoanNameUUID_PTI(pti))) {

            AndroidLog.d(TAG, "Successfully wrote time");
            // The start time is written as its hex digits reordered by getReversedHexString, then
            // converted to bytes.
            String timeHex = Long.toHexString(mLoanStart);
            String reverse = ByteUtils.getReversedHexString(timeHex);
            byte[] startBytes = ByteUtils.hexToBytes(reverse);
            mService.requestWrite(address, BLEParameters.getLoanStartTimeUUID_PTI(pti), startBytes);

        } else if (uuid.equals(BLEParameters.getLoanStartTimeUUID_PTI(pti))) {

            AndroidLog.d(TAG, "Successfully wrote start time");
            byte[] durationBytes = ByteUtils.formatByteArray(ByteUtils.toByteArray(mLoanDuration), 4);
            mService.requestWrite(address, BLEParameters.getLoanDurationUUID_PTI(pti), durationBytes);

        } else if (uuid.equals(BLEParameters.getLoanDurationUUID_PTI(pti))) {

            AndroidLog.d(TAG, "Successfully wrote loan duration.");
            mService.requestWrite(address, BLEParameters.getLoanUUID_PTI(pti), new byte[] {0x01});
        } else if (uuid.equals(BLEParameters.getLoanUUID_PTI(pti))) {
            return true;
        }
        return false;
    }

    @Override
    public void setListener(Listener listener){
        mListener = listener;
    }

    public static class Builder {
        public GetLoanDataOperation mOperation = new GetLoanDataOperation();

        public Builder setDevice(Device device) {
            mOperation.mDevice = device;
            return this;
        }

        public Builder setService(BluetoothLeService service) {
            mOperation.mService = service;
            return this;
        }

        public Builder setPti(int pti) {
            mOperation.pti = pti;
            return this;
        }


        public GetLoanDataOperation build() {

            // Start time is the current Unix time in seconds, and duration is the span from it to
            // mLoanTo, which has no Builder setter; onRead later overwrites both with the device's
            // values.
            mOperation.mLoanStart = System.currentTimeMillis()/1000;
            mOperation.mLoanDuration = mOperation.mLoanTo - mOperation.mLoanStart;
            return mOperation;
        }
    }



}
