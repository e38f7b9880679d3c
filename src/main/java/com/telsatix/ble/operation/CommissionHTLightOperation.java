/*
 * Runs commissioning for a device with an HTLightAdvertisement as a chain of GATT requests, where
 * each read or write callback issues the next request. onStart writes the pairing control, onWrite
 * then sends the password and reads the first pairing date, and onRead walks through model,
 * serial, firmware and hardware before writing the commission bit. The callback for that write
 * disconnects. The values read are held in fields and copied onto mDevice by onFinish, but only on
 * success. Unlike the base operation, this chain never writes a beacon UUID or beacon control
 * value.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * This class is the operation used to authenticate to a device over BLE.  It follows the builder
 * pattern, and handles all the information needed for the operation.
 */
public class CommissionHTLightOperation extends CommissionOperation {
	public static final String TAG = "HTLightCommOperation";

	@SuppressWarnings("unused")
	public Advertisement advertisement;
	/**
	 * Redeclares the base class's fields, so this class's methods use these copies. mDateCode
	 * stays null unless the date code characteristic is read; the other strings start empty.
	 */
	public String mModel = "", mModelNumber = "", mSerial = "", mFirmware ="" ,mDateCode,mHardware = "";
	/**
	 * Set from the builder and 0 if the builder never set it. It is used alongside
	 * mDevice.getPti(), which the constructor sets from the same builder value.
	 */
	public int tool_product_type_index;
	
	public BluetoothLeService service;
	public Device mDevice;
	public String deviceAddress;
	public String deviceName;
	public Listener listener;
	public String mPassword;
	/**
	 * Formatted as MM/dd/yy in onRead, either from the device's stored value or from the current
	 * date.
	 */
	public String mFirstPairingDate;
	
	@Override
	public Device getDevice() {
		return mDevice;
	}

	/**
	 * Copies the collected values onto mDevice only when isSuccess is true, so a failed run keeps
	 * the builder-supplied model number. The listener is notified either way and must be non-null.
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
	 * Dispatches on the characteristic UUID. For each value read it stores the value and requests
	 * the next read or write, so the reads run one at a time in a fixed order. Always returns
	 * false; only onWrite returns true.
	 */
	@Override
	public boolean onRead(String address,
			BluetoothGattCharacteristic characteristic) {

		UUID uuid = characteristic.getUuid();
		byte[] aBuffer = characteristic.getValue();

		AndroidLog.d("***", " - " + uuid);

		// This operation's own chain never requests the date code. If a date code read does
		// arrive, the chain still continues with the first pairing date.
		if (uuid.equals(BLEParameters.getDateCodeUUID(tool_product_type_index))) {

            AndroidLog.d(TAG, "Successfully read date code");
            mDateCode = ByteUtils.convertByteArrayToUTF8String(aBuffer);
            AndroidLog.d(TAG, "Manufacturing Date Code = " + mDateCode);
            service.requestRead(address, BLEParameters.getFirstPairDateUUID(mDevice.getPti()));
		} else if (uuid.equals(BLEParameters.getFirstPairDateUUID(mDevice.getPti()))) {


            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());


            // Gives the raw bytes as hex text. Four zero bytes give "00000000", which the next
            // check treats as unset.
            String hexString = ByteUtils.bytesToHex(aBuffer);

            AndroidLog.d(TAG, "Successfully read first pairing date " + hexString);
            // An empty or zero first pairing date is replaced by the current date, which is written to the device.
            if(hexString == null || hexString.isEmpty() || hexString.equals("00000000")){
                mFirstPairingDate = "";
                mFirstPairingDate = dateFormat.format(new Date());
                AndroidLog.d(TAG, "First pairing date is Null, setting new date as Current Date.  "+mFirstPairingDate+",  Skipping Writing FPD");
                // The callback for this write in onWrite requests the model number, so this branch
                // and the else branch reach the same next step.
                service.requestWrite(address,BLEParameters.getFirstPairDateUUID(tool_product_type_index),ByteUtils.getCurrentTimeBytes());
            }else {
                AndroidLog.d(TAG, "First pairing date Raw Value = " + hexString);
                // The hex text passes through getReversedHexString before hexStringToSeconds. The
                // seconds are then scaled to milliseconds for Date, so 86400 seconds becomes
                // 86,400,000 ms.
                String h = ByteUtils.getReversedHexString(hexString);
                AndroidLog.d(TAG, "Reversed Hex String = " + h);
                Long seconds = ByteUtils.hexStringToSeconds(h);
                AndroidLog.d(TAG, "Seconds = " + seconds);
                Date date = new Date(seconds * 1000L);
                AndroidLog.d(TAG, "Date = " + date);
                // Formats with the default locale and time zone, so the same stored seconds can
                // show a different day depending on the phone's zone.
                mFirstPairingDate = dateFormat.format(new Date(seconds * 1000L));
                AndroidLog.d(TAG, "First pairing Date = " + mFirstPairingDate);

                // Parses the formatted text back only to log its milliseconds. Any exception is
                // ignored, so this block does not affect the chain.
                try {
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
                    Date r = format.parse(mFirstPairingDate);
                    AndroidLog.d(TAG, "First pairing Date Secounds  = " + r.getTime());
                } catch (Exception e) {
                }
                // A stored date is kept as it is and not rewritten; the chain moves straight to
                // the model number.
                service.requestRead(address, BLEParameters.GATT_MODEL_NUMBER_UUID);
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
			// Ends the reads by writing 0x01 to the commission characteristic, whose write
			// callback finishes the operation.
			service.requestWrite(address, BLEParameters.getCommissionUUID(mDevice.getPti()),	new byte[] { 0x01 });

		}

		return false;
	}

	/**
	 * Starts the chain by writing 0x01 to the pairing control; every later step follows from the
	 * callbacks.
	 */
	@Override
	public void onStart(String address) {

		UUID uuid = BLEParameters.getPairingControl(tool_product_type_index);
		byte[] value = {0x01};
		service.requestWrite(address, uuid, value);
	}

	/**
	 * Advances the chain after each write. The pairing control leads to the password, the password
	 * to the first pairing date read, a first pairing date write to the model read, and the
	 * commission write to a disconnect. Returns true only for the commission write.
	 */
	@Override
	public boolean onWrite(String address,
			BluetoothGattCharacteristic characteristic) {

		UUID uuid = characteristic.getUuid();

		if (uuid.equals(BLEParameters.getPairingControl(tool_product_type_index))) {

            AndroidLog.d(TAG, "Successfully wrote pairing control.");
            // The password is converted by ByteUtils.hexToAsciiBytes before it is written to the
            // auth characteristic.
            byte[] value = ByteUtils.hexToAsciiBytes(mPassword);
            service.requestWrite(address, BLEParameters.getAuthPass(mDevice.getPti()), value);

        } else if (uuid.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {

            AndroidLog.d(TAG, "Successfully wrote to password.");
            service.requestRead(address, BLEParameters.getFirstPairDateUUID(mDevice.getPti()));

        } else if (uuid.equals(BLEParameters.getFirstPairDateUUID(tool_product_type_index))) {
            AndroidLog.d(TAG, "Successfully wrote first pairing date.");
            service.requestRead(address,BLEParameters.GATT_MODEL_NUMBER_UUID);
        } else if (uuid.equals(BLEParameters.getCommissionUUID(mDevice.getPti()))) {

			AndroidLog.d(TAG, "Successfully changed commissioned bit.");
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
	 * Leaves service, mDevice and listener null, so callers using this constructor must assign the
	 * public fields before any callback runs.
	 */
	public CommissionHTLightOperation() {
	}
	
	/**
	 * Copies only this builder's own fields. The base builder's beaconUuid is not read, so a
	 * beacon UUID set on this builder has no effect.
	 */
	private CommissionHTLightOperation(Builder builder) {
		this.service = builder.service;
		this.deviceAddress = builder.deviceAddress;
		this.deviceName = builder.deviceName;
		this.mPassword = builder.devicePassword;
		this.listener = builder.listener;
		this.mModelNumber = builder.modelNumber;
		this.tool_product_type_index = builder.tool_product_type_index;

		// The device starts with the builder's model number and index. On success, onFinish
		// overwrites the model and fills in the values read.
		mDevice = new Device();
		mDevice.setMacAddress(deviceAddress);
		mDevice.setName(deviceName);
		mDevice.setPassword(mPassword);
		mDevice.setModelNumber(mModelNumber);
		mDevice.setPti(builder.tool_product_type_index);
	}

	/**
	 * Redeclares every base builder field except beaconUuid and overrides every setter except
	 * setBeaconUuid, so values land in these fields and build() returns this subclass.
	 */
	public static class Builder extends CommissionOperation.Builder {
		public BluetoothLeService service;
		public String deviceAddress;
		public String deviceName;
		public String devicePassword;
		public Listener listener;
		public String modelNumber;
		public int tool_product_type_index;

		@Override
		public Builder setService(BluetoothLeService service) {
			this.service = service;
			return this;
		}

		@Override
		public Builder setDeviceAddress(String deviceAddress) {
			this.deviceAddress = deviceAddress;
			return this;
		}

		@Override
		public Builder setDeviceName(String deviceName) {
			this.deviceName = deviceName;
			return this;
		}
		
		@Override
		public Builder setDevicePassword(String password) {
			this.devicePassword = password;
			return this;
		}

		/**
		 * Each call creates a new operation with its own Device built from the current field
		 * values.
		 */
		@Override
		public CommissionHTLightOperation build() {
			return new CommissionHTLightOperation(this);
		}

		@Override
		public Builder setListener(Listener listener) {
			this.listener = listener;
			return this;
		}

		@Override
		public Builder setModelNumber(String modelNumber) {
			this.modelNumber = modelNumber;
			return this;
		}

		@Override
		public Builder setTool_product_type_index(int tool_product_type_index) {
			this.tool_product_type_index = tool_product_type_index;
			return this;
		}

	}
}
