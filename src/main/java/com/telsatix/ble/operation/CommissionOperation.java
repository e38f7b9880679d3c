/*
 * Commissions a BLE device through a chain of GATT requests, where each read or write callback
 * issues the next request through BluetoothLeService. getBuilder picks a builder subclass by
 * advertisement type, and the builder's values fill in the operation and a new Device. The chain
 * writes the pairing control and password, and reads a date code for battery-range indexes. It
 * then reads or sets the first pairing date and writes the beacon UUID, plus a beacon control
 * value for types other than lights. Finally it reads model, serial, firmware and hardware and
 * writes the commission bit. onFinish copies the collected values to the device on success and
 * notifies the listener.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.HTLightAdvertisement;
import com.telsatix.ble.advertisement.LDMAdvertisement;
import com.telsatix.ble.advertisement.RotaryLaserAdvertisement;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.ble.util.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * This class is the operation used to authenticate to a device over BLE.  It follows the builder
 * pattern, and handles all the information needed for the operation.
 */
public class CommissionOperation implements Operation {
	public static final String TAG = "ServiceCommOperation";

	@SuppressWarnings("unused")
	public Advertisement advertisement;
	/**
	 * Filled in by onRead and copied to mDevice in onFinish. mDateCode stays null for indexes
	 * outside the battery range, because this chain never reads the date code for them.
	 */
	public String mModel = "", mModelNumber = "", mSerial = "", mFirmware ="" ,mDateCode,mHardware = "";
	public int tool_product_type_index;
	
	public BluetoothLeService service;
	public Device mDevice;
	public String deviceAddress = "";
	public String deviceName = "";
	public Listener listener;
	public String mPassword;
	/**
	 * Written to the device as the bytes from ByteUtils.uuidStringToBytes once the first pairing
	 * date is settled.
	 */
	public String mBeaconUuid;
	public String mFirstPairingDate;
	
	/**
	 * Chooses the builder by the advertisement's runtime type, checked in order: LDM, rotary
	 * laser, HTLight. Anything else, including null, gets a plain CommissionOperation.Builder.
	 * Only the LDM and rotary builders receive the advertisement. The HTLight builder's build()
	 * returns a CommissionHTLightOperation.
	 */
	public static CommissionOperation.Builder getBuilder(Advertisement advertisement){
		CommissionOperation.Builder builder;

		if (advertisement instanceof LDMAdvertisement) {
			Log.d(TAG, "Returning LDM CommissionOperation");
			LDMCommissionOperation.Builder ldmBuilder = new LDMCommissionOperation.Builder();
			ldmBuilder.advertisement = advertisement;
			builder = ldmBuilder;
		}else if(advertisement instanceof RotaryLaserAdvertisement){
			Log.d(TAG, "Returning Rotary RotaryLaserCommissionOperation");
			RotaryLaserCommissionOperation.Builder rotaryBuilder = new RotaryLaserCommissionOperation.Builder();
			rotaryBuilder.advertisement = advertisement;
			builder = rotaryBuilder;
		}else if(advertisement instanceof HTLightAdvertisement){
			Log.d(TAG, "Returning LDM CommissionOperation");
			builder = new CommissionHTLightOperation.Builder();
		}else{
			builder = new CommissionOperation.Builder();
		}
		return builder;
	}
	
	@Override
	public Device getDevice() {
		return mDevice;
	}

	/**
	 * On failure the device keeps only the values set in the constructor; the listener is called
	 * in both cases and must be non-null.
	 */
	@Override
	public void onFinish(boolean isSuccess) {
        if(isSuccess){
            mDevice.setSerialNumber(mSerial);
            mDevice.setDateCode(mDateCode);
            mDevice.setModelNumber(mModel);
            mDevice.setFirmwareVersion(mFirmware);
            mDevice.setFirstPairDate(mFirstPairingDate);
            mDevice.setHardwareRevision(mHardware);
        }

        listener.onComplete(this, isSuccess);
	}

	/**
	 * Each branch stores the value read and requests the next step. The hardware branch ends the
	 * reads by writing 0x01 to the commission characteristic. Always returns false.
	 */
	@Override
	public boolean onRead(String address, BluetoothGattCharacteristic characteristic) {

		UUID uuid = characteristic.getUuid();
		byte[] aBuffer = characteristic.getValue();

		AndroidLog.d("***", " - " + uuid);

        // Reached for battery-range indexes after the password write; the chain then moves on to
        // the first pairing date.
        if (uuid.equals(BLEParameters.getDateCodeUUID(tool_product_type_index))) {
            AndroidLog.d(TAG, "Successfully read date code");
            mDateCode = ByteUtils.convertByteArrayToUTF8String(aBuffer);
            AndroidLog.d(TAG, "Manufacturing Date Code = " + mDateCode);
            service.requestRead(address, BLEParameters.getFirstPairDateUUID(mDevice.getPti()));
        } else if (uuid.equals(BLEParameters.getFirstPairDateUUID(mDevice.getPti()))) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
            // Four zero bytes give "00000000". Any other content, including a different length, is
            // decoded as seconds.
            String hexString = ByteUtils.bytesToHex(aBuffer);
            AndroidLog.d(TAG, "Successfully read first pairing date " + hexString);

            // A zero first pairing date is replaced by the current date, which is written to the device.
            if(hexString.equals("00000000")){
                mFirstPairingDate = "";
                mFirstPairingDate = dateFormat.format(new Date());
                AndroidLog.d(TAG, "First pairing date is Null, setting new date as Current Date.  "+mFirstPairingDate+",  Skipping Writing FPD");
                // The callback for this write sends the beacon UUID, the same step the else branch
                // requests directly.
                service.requestWrite(address, BLEParameters.getFirstPairDateUUID(tool_product_type_index),ByteUtils.getCurrentTimeBytes());
            }else {
                AndroidLog.d(TAG, "First pairing date Raw Value = " + hexString);
                // Hex text goes through getReversedHexString and then hexStringToSeconds, and the
                // seconds are scaled by 1000 for Date, so 3600 seconds becomes 3,600,000 ms.
                String h = ByteUtils.getReversedHexString(hexString);
                AndroidLog.d(TAG, "Reversed Hex String = " + h);
                Long seconds = ByteUtils.hexStringToSeconds(h);
                AndroidLog.d(TAG, "Seconds = " + seconds);
                Date date = new Date(seconds * 1000);
                AndroidLog.d(TAG, "Date = " + date);
                // Uses the default locale and time zone, so the displayed day depends on the
                // phone's zone.
                mFirstPairingDate = dateFormat.format(new Date(seconds * 1000));
                AndroidLog.d(TAG, "First pairing Date = " + mFirstPairingDate);

                // Exists only to log the parsed milliseconds; a parse failure is ignored and the
                // chain continues.
                try {
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
                    Date r = format.parse(mFirstPairingDate);
                    AndroidLog.d(TAG, "First pairing Date Seconds  = " + r.getTime());
                } catch (Exception e) {

                }
                // A stored date is kept and not rewritten; the chain continues with the beacon
                // UUID write.
                service.requestWrite(address, BLEParameters.getBaconUUID(tool_product_type_index), ByteUtils.uuidStringToBytes(mBeaconUuid));
            }
        } else if (uuid.equals(BLEParameters.GATT_MODEL_NUMBER_UUID)) {
            AndroidLog.d(TAG, "Successfully read model number");
            mModel = ByteUtils.convertByteArrayToUTF8String(aBuffer);
            service.requestRead(address,BLEParameters.GATT_SERIAL_NUMBER_UUID);
        } else if (uuid.equals(BLEParameters.GATT_SERIAL_NUMBER_UUID)) {
            AndroidLog.d(TAG, "Successfully read Serial number");
            mSerial = ByteUtils.convertByteArrayToUTF8String(aBuffer);
            service.requestRead(address,BLEParameters.GATT_FIRMWARE_REVISION_UUID);
        } else if (uuid.equals(BLEParameters.GATT_FIRMWARE_REVISION_UUID)) {
            AndroidLog.d(TAG, "Successfully read Firmware version");
            mFirmware = ByteUtils.convertByteArrayToUTF8String(aBuffer);
            service.requestRead(address,BLEParameters.GATT_HARDWARE_REVISION_UUID);
        } else if (uuid.equals(BLEParameters.GATT_HARDWARE_REVISION_UUID)) {
            AndroidLog.d(TAG, "Successfully read Hardware revision");
            mHardware = ByteUtils.convertByteArrayToUTF8String(aBuffer);
            service.requestWrite(address, BLEParameters.getCommissionUUID(mDevice.getPti()),	new byte[] { 0x01 });
        }

		return false;
	}

	/**
	 * Opens the chain by writing 0x01 to the pairing control for the builder's index.
	 */
	@Override
	public void onStart(String address) {

		UUID uuid = BLEParameters.getPairingControl(tool_product_type_index);
		byte[] value = {0x01};
		service.requestWrite(address, uuid, value);
	}

	/**
	 * Advances the chain after each write. Returns true only after the commission bit write, once
	 * it has asked the service to disconnect, and false for every other UUID, including unknown
	 * ones.
	 */
	@Override
	public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {

		UUID uuid = characteristic.getUuid();

        if (uuid.equals(BLEParameters.getPairingControl(tool_product_type_index))) {
            AndroidLog.d(TAG, "Successfully wrote pairing control.");
            byte[] value = ByteUtils.hexToAsciiBytes(mPassword);
            service.requestWrite(address, BLEParameters.getAuthPass(mDevice.getPti()), value);
        }else if (uuid.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {
            AndroidLog.d(TAG, "Successfully Wrote Password.");
            // Battery-range indexes read the date code first. Its onRead branch then reads the
            // first pairing date, so both paths reach the same read.
            if (TCConstants.BATTERY_TYPE_RANGE.inTypeRange(tool_product_type_index) ) {
                service.requestRead(address, BLEParameters.getDateCodeUUID(tool_product_type_index));
            } else {
                service.requestRead(address, BLEParameters.getFirstPairDateUUID(mDevice.getPti()));
            }
        } else if (uuid.equals(BLEParameters.getFirstPairDateUUID(tool_product_type_index))) {
            AndroidLog.d(TAG, "Successfully wrote first pairing date.");
            service.requestWrite(address, BLEParameters.getBaconUUID(tool_product_type_index), ByteUtils.uuidStringToBytes(mBeaconUuid));
        } else if (uuid.equals(BLEParameters.getBaconUUID(tool_product_type_index))) {
            AndroidLog.d(TAG, "Successfully wrote beacon UUID");
            // Light and HTLight indexes skip the beacon control write and go straight to the model
            // number read.
            if ( BLEParameters.isLight(tool_product_type_index) || BLEParameters.isHTLight(tool_product_type_index)){
                service.requestRead(address,BLEParameters.GATT_MODEL_NUMBER_UUID);
            }else{
                // Writes the three bytes 0x01, 0xff, 0x01; the callback for this write starts the
                // model number read.
                service.requestWrite(address, BLEParameters.getBaconControlUUID(tool_product_type_index), new byte[] {0x01,
                        (byte)0xff,
                        0x01 });
            }
        } else if (uuid.equals(BLEParameters.getBaconControlUUID(tool_product_type_index))) {
            AndroidLog.d(TAG, "Successfully wrote beacon control UUID.");
            service.requestRead(address,BLEParameters.GATT_MODEL_NUMBER_UUID);
        } else if (uuid.equals(BLEParameters.getCommissionUUID(mDevice.getPti()))) {
            AndroidLog.d(TAG, "******** Successfully wrote Commission BIT :) ************");
            service.disconnect(address);
            return true;
        }

		return false;
	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Leaves service, mDevice and listener unset, so they must be assigned through the public
	 * fields before any callback runs.
	 */
	public CommissionOperation() {
	}
	
	/**
	 * Private, so this type is created only through Builder.build(). The index is stored both here
	 * and on the device through setPti.
	 */
	private CommissionOperation(Builder builder) {
		this.service = builder.service;
		this.deviceAddress = builder.deviceAddress;
		this.deviceName = builder.deviceName;
		this.mPassword = builder.devicePassword;
		this.mBeaconUuid = builder.beaconUuid;
		this.listener = builder.listener;
		this.mModelNumber = builder.modelNumber;
		this.tool_product_type_index = builder.tool_product_type_index;

		mDevice = new Device();
		mDevice.setMacAddress(deviceAddress);
		mDevice.setName(deviceName);
		mDevice.setPassword(mPassword);
		mDevice.setBeaconUuid(mBeaconUuid);
		mDevice.setModelNumber(mModelNumber);
		mDevice.setPti(builder.tool_product_type_index);
	}

	/**
	 * Each setter returns the builder for chaining. Unset strings stay null and the index stays 0.
	 */
	public static class Builder {
		public BluetoothLeService service;
		public String deviceAddress;
		public String deviceName;
		public String devicePassword;
		public String beaconUuid;
		public Listener listener;
		public String modelNumber;
		public int tool_product_type_index;

		public Builder setService(BluetoothLeService service) {
			this.service = service;
			return this;
		}
		
		public Builder setBeaconUuid(String beaconUuid) {
			this.beaconUuid = beaconUuid;
			return this;
		}

		public Builder setDeviceAddress(String deviceAddress) {
			this.deviceAddress = deviceAddress;
			return this;
		}

		public Builder setDeviceName(String deviceName) {
			this.deviceName = deviceName;
			return this;
		}
		
		public Builder setDevicePassword(String password) {
			this.devicePassword = password;
			return this;
		}

		/**
		 * Each call makes a new operation and Device from the builder's current values.
		 */
		public CommissionOperation build() {
			return new CommissionOperation(this);
		}

		public Builder setListener(Listener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setModelNumber(String modelNumber) {
			this.modelNumber = modelNumber;
			return this;
		}

		public Builder setTool_product_type_index(int tool_product_type_index) {
			this.tool_product_type_index = tool_product_type_index;
			return this;
		}

	}
}
