/*
 * Puts a device on loan by writing a fixed chain of BLE characteristics, requesting each write
 * only after the previous one is confirmed. onStart writes the pairing control. Each onWrite call
 * matches the confirmed characteristic and requests the next one: auth password, enable, current
 * time, loan name, loan start, loan duration, loan flag and, when tethering, a tether value.
 * onWrite returns true when the chain ends, which the runner turns into success. onFinish then
 * marks the device loaned and tells the listener. Loan start and duration are fixed, in epoch
 * seconds, when the operation is constructed or built.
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

public class LoanOperation implements Operation {

    public static final String TAG = "CommissionOperation";

    public String mLoanName;
    public String mModelNumber;
    /**
     * End of the loan in epoch seconds; it must share units with mLoanStart, because the duration
     * is the difference of the two.
     */
    public long mLoanTo;
    public BluetoothLeService mService;
    public Device mDevice;
    public Operation.Listener mListener;
    /**
     * Taken from System.currentTimeMillis() / 1000, so it counts whole seconds.
     */
    public long mLoanStart;
    public long mLoanDuration;
    /**
     * Decides whether the chain ends at the loan-flag write or goes on to write the tether
     * characteristic.
     */
    public boolean isTether;
    public byte[] mTime;

    /**
     * Used by the Builder, which fills the fields and sets the loan times in build().
     */
    public LoanOperation() {

    }
    /**
     * The loan start is stamped as now, so a loanTo earlier than the current second gives a
     * negative duration.
     */
    public LoanOperation(BluetoothLeService btleService, Device device, String loanName,
                         String modelNumber, long loanTo, boolean tether){
        mService = btleService;
        mDevice = device;
        mLoanName = loanName;
        mModelNumber = modelNumber;
        mLoanTo = loanTo;
        isTether = tether;

        mLoanStart = System.currentTimeMillis() / 1000;
        // Example: a start of 1000 with loanTo 4600 gives a duration of 3600 seconds.
        mLoanDuration = mLoanTo - mLoanStart;
    }

    /**
     * Loan fields keep their defaults here: zero start and duration, null name and no tether.
     */
    public LoanOperation(BluetoothLeService btleService, Device device) {
        mService = btleService;
        mDevice = device;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    public long getLoanDuration() {
        return mLoanDuration;
    }

    public long getLoanedOn() {
        return mLoanStart;
    }

    public String getLoanedTo() {
        return mLoanName;
    }

    @Override
    public void onFinish(boolean wasSuccessful) {
        if(wasSuccessful) {
            mDevice.setLoaned(true);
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
            // The device password goes through hexToAsciiBytes before it is written to the auth
            // characteristic.
            mService.requestWrite(macAddress, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
        } else if (charUuid.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully Auth");
            mService.requestWrite(macAddress,BLEParameters.getEnableUUID(mDevice.getPti()), new byte[]{(byte)1});

        } else if (charUuid.equals(BLEParameters.getEnableUUID(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote enable.");
            // After enable, the device clock is written with ByteUtils.getCurrentTimeBytes.
            mService.requestWrite(macAddress, BLEParameters.getTimeUUID_PTI(mDevice.getPti()), ByteUtils.getCurrentTimeBytes() );

        } else if (charUuid.equals(BLEParameters.getTimeUUID_PTI(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully Tool Enable.");
            byte[] tempByte = ByteUtils.hexToAsciiBytesLendName(mLoanName);
            mService.requestWrite(macAddress, BLEParameters.getLoanNameUUID_PTI(mDevice.getPti()), tempByte );

        } else if (charUuid.equals(BLEParameters.getLoanNameUUID_PTI(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote time");
            // Long.toHexString gives unpadded lowercase hex, for example 4096 becomes "1000"; that
            // string goes through getReversedHexString and then hexToBytes.
            String timeStamp =  ByteUtils.getReversedHexString(Long.toHexString(mLoanStart));
            mService.requestWrite(macAddress, BLEParameters.getLoanStartTimeUUID_PTI(mDevice.getPti()), ByteUtils.hexToBytes(timeStamp));

        } else if (charUuid.equals(BLEParameters.getLoanStartTimeUUID_PTI(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote start time");
            byte[] tempByte =  ByteUtils.toByteArray(mLoanDuration);
            // toByteArray output is forced to 4 bytes by formatByteArray before the duration
            // write.
            tempByte = ByteUtils.formatByteArray(tempByte,4);
            mService.requestWrite(macAddress, BLEParameters.getLoanDurationUUID_PTI(mDevice.getPti()), tempByte);

        } else if (charUuid.equals(BLEParameters.getLoanDurationUUID_PTI(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote loan duration.");
            // Writes 1 to the loan characteristic; ReclaimOperation writes 0 to the same
            // characteristic.
            mService.requestWrite(macAddress, BLEParameters.getLoanUUID_PTI(mDevice.getPti()), new byte[]{(byte) 1} );

        } else if (charUuid.equals(BLEParameters.getLoanUUID_PTI(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully wrote loan UDUD. is Tether " + isTether);
            // Without tether the loan is complete here; otherwise the tether value is written next.
            if(!isTether){
                return true;
            }
            // The tether characteristic receives 0, and its confirmation ends the chain.
            mService.requestWrite(macAddress, BLEParameters.getTetherUUID(mDevice.getPti()), new byte[]{(byte) 0} );

        }else if(charUuid.equals(BLEParameters.getTetherUUID(mDevice.getPti()))){
            AndroidLog.d(TAG, "Successfully wrote TetherUUID.");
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
     * Collects fields on a fresh LoanOperation. build() requires a model number, which setDevice
     * or setModelNumber supplies. build() stamps the loan start and duration at that moment, so
     * setLoanToTime must come before build.
     */
    public static class Builder {
        public LoanOperation mOperation;

        public Builder() {
            mOperation = new LoanOperation();
        }

        public LoanOperation build() {
            // The model number is the only field checked before returning.
            if(mOperation.mModelNumber == null) {
                throw new InvalidParameterException("Model number must be specified.");
            }
            // Example: a build at second 1000 with loanTo 4600 stores start 1000 and duration
            // 3600.
            mOperation.mLoanStart = System.currentTimeMillis() / 1000;
            mOperation.mLoanDuration = mOperation.mLoanTo - mOperation.mLoanStart;
            return mOperation;
        }

        public Builder setDevice(Device device) {
            mOperation.mDevice = device;
            // Copying the model number here is what lets build() pass its check.
            mOperation.mModelNumber = device.getModelNumber();
            return this;
        }

        public Builder setModelNumber(Device device) {
            // Takes only the model number; mDevice stays unset.
            mOperation.mModelNumber = device.getModelNumber();
            return this;
        }

        public Builder setService(BluetoothLeService btleService) {
            mOperation.mService = btleService;
            return this;
        }

        public Builder setLoanName(String on) {
            mOperation.mLoanName= on;
            return this;
        }
        /**
         * Epoch seconds, the same units as mLoanStart.
         */
        public Builder setLoanToTime(long loanTo) {
            mOperation.mLoanTo = loanTo;
            return this;
        }
        public Builder setTether( boolean isT) {
            mOperation.isTether = isT;
            return this;
        }
    }
}
