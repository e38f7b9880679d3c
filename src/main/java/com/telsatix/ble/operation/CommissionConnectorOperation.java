/*
 * Commissions a device through a chain of GATT callbacks, where each read or write confirmation
 * requests the next step. It writes a challenge to pairing control, then the password. For battery
 * types it reads the date code next; every type then reads the first pairing date, writing the
 * current time first if it is blank. After that it writes the beacon UUID and, except for lights,
 * a beacon control value. It then reads model, serial, firmware and hardware, writes the
 * commission bit, and disconnects. Values read along the way are kept in fields and copied into
 * the Device built by the constructor when onFinish reports success.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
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
 * Authenticates with the device, reads the manufacturing date code and the
 * first pairing date (recording it if unset), writes the beacon UUID, reads
 * the device information and finally writes the commission bit.
 *
 */
public class CommissionConnectorOperation implements Operation {

	public static final String TAG = "ServiceCommOperation";


	public final BluetoothLeService service;
	public final String deviceAddress;
	public final String deviceName;
	/**
	 * Converted with hexToAsciiBytes and written to auth pass after pairing control confirms.
	 */
	public String mPassword;
	/**
	 * Converted with uuidStringToBytes and written to the beacon characteristic, either right
	 * after a stored first pairing date is decoded or after a blank one has been filled in.
	 */
	public String mBeaconUuid;


	// Builder pattern.
	public static class Builder {
		public BluetoothLeService service;
		public String deviceAddress;
		public String deviceName;
		public String devicePassword;
		public String beaconUuid;
		public String modelNumber;
		/**
		 * Becomes both tool_product_type_index and the pti of the Device made in the constructor,
		 * so it selects every device-specific UUID.
		 */
		public int tool_product_type_index;
		public Listener listener;
		public Builder() { }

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

		public Builder setDevicePassword(String devicePassword) {
			this.devicePassword = devicePassword;
			return this;
		}

		public Builder setListener(Listener l) {
			this.listener = l;
			return this;
		}

		public Builder setModelNumber(String modelNumber) {
			this.modelNumber = modelNumber;
			return this;
		}

		public Builder setService(BluetoothLeService service) {
			this.service = service;
			return this;
		}

		public Builder setTool_product_type_index(int tool_product_type_index) {

			this.tool_product_type_index = tool_product_type_index;
			return this;
		}

		public CommissionConnectorOperation build() {

			return new CommissionConnectorOperation(this);
		}
	}

	@Override
	public Device getDevice() {
		return mDevice;
	}

	@Override
	public void onFinish(boolean result) {
		// Values gathered across the read callbacks reach mDevice only on success. Steps that
		// never ran leave their defaults; for example, mDateCode stays null when the battery
		// branch was not taken.
		if (result == true ) {

			mDevice.setSerialNumber(mSerial);
			mDevice.setDateCode(mDateCode);
			mDevice.setModelNumber(mModel);
			mDevice.setFirmwareVersion(mFirmware);
			mDevice.setFirstPairDate(mFirstPairingDate);
			mDevice.setHardwareRevision(mHardware);
		}

		// The listener is called without a null check, so it must be set through the builder or
		// setListener before onFinish runs.
		listener.onComplete(this, result);
	}

	@Override
	public boolean onRead(String macAddress, BluetoothGattCharacteristic which) {
		// Check which UUID was just read.
		UUID whichUuid = which.getUuid();
		byte[] readData = which.getValue();

		AndroidLog.d("***", " - "+whichUuid);

		if ( whichUuid.equals(BLEParameters.getDateCodeUUID(mDevice.getPti())) ) {
			AndroidLog.d(TAG, "Successfully read date code");

			mDateCode = ByteUtils.convertByteArrayToUTF8String(readData);
			AndroidLog.d(TAG, "Manufacturing Date Code = " + mDateCode);

			// write 'current time' or read the first pairing date 
			service.requestRead(macAddress, BLEParameters.getFirstPairDateUUID(mDevice.getPti()));

		}else if (whichUuid.equals(BLEParameters.getFirstPairDateUUID(mDevice.getPti())) ) {

			AndroidLog.d(TAG, "Successfully read first pairing date");

			// Both branches below store the date in month/day/two-digit-year form.
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yy",Locale.getDefault());

			// Get stored Date
			String hexString = ByteUtils.bytesToHex(readData);

			// Four zero bytes mean no pairing date is stored yet. The current date is recorded
			// locally and written to the device, and the beacon write waits for that write's
			// callback in onWrite.
			if(hexString.equals("00000000")){
				mFirstPairingDate = "";

				AndroidLog.d(TAG, "First pairing date is Null, setting new date as Current Date.");

				mFirstPairingDate = sdf1.format(new Date());

				service.requestWrite(macAddress, BLEParameters.getFirstPairDateUUID(mDevice.getPti()), ByteUtils.getCurrentTimeBytes());
			} else {
				AndroidLog.d(TAG, "First pairing date Raw Value = " + hexString);

				// The hex text is reversed by ByteUtils before being parsed as a count of seconds.
				String reversedHexString = ByteUtils.getReversedHexString(hexString);
				AndroidLog.d(TAG, "Reversed Hex String = " + reversedHexString);

				Long seconds = ByteUtils.hexStringToSeconds(reversedHexString);
				AndroidLog.d(TAG, "Seconds = " + seconds);

				AndroidLog.d(TAG, "Date = " + new Date(seconds * 1000));

				// Date expects milliseconds, hence the factor 1000: a stored value of 86400
				// seconds becomes 86,400,000 ms, one day after the epoch.
				mFirstPairingDate = sdf1.format(new Date(seconds *1000));

				AndroidLog.d(TAG, "First pairing Date = " + mFirstPairingDate);

				// write UUID bacon command
				service.requestWrite(macAddress, BLEParameters.getBaconUUID(mDevice.getPti()), ByteUtils.uuidStringToBytes(mBeaconUuid));

			}
		}else if(whichUuid.equals(BLEParameters.GATT_MODEL_NUMBER_UUID)){
			AndroidLog.d(TAG, "Successfully read model number");

			// Store it
			mModel = ByteUtils.convertByteArrayToUTF8String(readData);
			// Device information is read as a chain in which each callback requests the next:
			// model, serial, firmware, hardware, then the commission write.
			service.requestRead(macAddress, BLEParameters.GATT_SERIAL_NUMBER_UUID);

		}else if(whichUuid.equals(BLEParameters.GATT_SERIAL_NUMBER_UUID)){
			AndroidLog.d(TAG, "Successfully read Serial number");

			// Store it
			mSerial = ByteUtils.convertByteArrayToUTF8String(readData);

			service.requestRead(macAddress, BLEParameters.GATT_FIRMWARE_REVISION_UUID);

		}else if(whichUuid.equals(BLEParameters.GATT_FIRMWARE_REVISION_UUID)){
			AndroidLog.d(TAG, "Successfully read Firmware version");

			// Store it
			mFirmware = ByteUtils.convertByteArrayToUTF8String(readData);

			service.requestRead(macAddress, BLEParameters.GATT_HARDWARE_REVISION_UUID);

		}else if(whichUuid.equals(BLEParameters.GATT_HARDWARE_REVISION_UUID)){
			AndroidLog.d(TAG, "Successfully read Hardware revision");

			// Store it
			mHardware = ByteUtils.convertByteArrayToUTF8String(readData);

			// Writing 0x1 to the commission characteristic is the last step; its write callback
			// ends the operation.
			service.requestWrite(macAddress, BLEParameters.getCommissionUUID(mDevice.getPti()), new byte[]{0x1});

		}

		return false;
	}

	@Override
	public void onStart(String macAddress) {
		// Send command to start the pairing process through initiating a write
		// to Pairing Control
		UUID pairingControlUuid  = BLEParameters.getPairingControl(tool_product_type_index);
		byte passwordChallenge = 0x01;
		byte[] data = {passwordChallenge};
		service.requestWrite(macAddress, pairingControlUuid, data);
	}

	@Override
	public boolean onWrite(String macAddress, BluetoothGattCharacteristic which) {
		// Check which UUID was just written to, if any.
		UUID whichUuid = which.getUuid();

		if (whichUuid.equals(BLEParameters.getPairingControl(tool_product_type_index))) {
			AndroidLog.d(TAG, "Successfully wrote pairing control.");

			service.requestWrite(macAddress, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(mPassword));
		}else if (whichUuid.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {
			AndroidLog.d(TAG, "Successfully wrote to password.");

			// Batteries start with the date code, other devices with the first pairing date
			if (TCConstants.BATTERY_TYPE_RANGE.inTypeRange(tool_product_type_index)) {
				// Battery types read the date code first, and that callback then reads the first
				// pairing date; all other types read the first pairing date directly.
				service.requestRead(macAddress, BLEParameters.getDateCodeUUID(tool_product_type_index));
			} else {
				service.requestRead(macAddress, BLEParameters.getFirstPairDateUUID(mDevice.getPti()));
			}

		}else if (whichUuid.equals(BLEParameters.getFirstPairDateUUID(mDevice.getPti()))) {
			AndroidLog.d(TAG, "Successfully wrote first pairing date.");

			service.requestWrite(macAddress, BLEParameters.getBaconUUID(mDevice.getPti()), ByteUtils.uuidStringToBytes(mBeaconUuid));

		} else if (whichUuid.equals(BLEParameters.getBaconUUID(tool_product_type_index))) {

			AndroidLog.d(TAG, "Successfully wrote beacon UUID");

			// Lights skip the beacon control write
			if(BLEParameters.isLight(tool_product_type_index)){
				service.requestRead(macAddress, BLEParameters.GATT_MODEL_NUMBER_UUID);

			} else {
				// Three-byte beacon control value; lights skip this write and read the model
				// number instead.
				service.requestWrite(macAddress, BLEParameters.getBaconControlUUID(tool_product_type_index), new byte[]{0x01, (byte) 0xFF, 0x01});

			}

		} else if (whichUuid.equals(BLEParameters.getBaconControlUUID(tool_product_type_index))) {

			AndroidLog.d(TAG, "Successfully wrote beacon Control UUID");

			service.requestRead(macAddress, BLEParameters.GATT_MODEL_NUMBER_UUID);

		}else if(whichUuid.equals(BLEParameters.getCommissionUUID(mDevice.getPti()))){

			AndroidLog.d(TAG, "******** Successfully wrote Commission BIT :) ************");
			// The device is disconnected before the operation reports completion.
			service.disconnect(macAddress);
			return true;
		}

		return false;
	}

	@Override
	public void setListener(Listener l) {
		this.listener = l;
	}

	// Constructor invoked internally via Builder.
	private CommissionConnectorOperation(Builder b) {
		this.service = b.service;
		this.deviceAddress = b.deviceAddress;
		this.deviceName = b.deviceName;
		this.mPassword = b.devicePassword;
		this.mBeaconUuid = b.beaconUuid;
		this.listener = b.listener;
		this.mModelNumber = b.modelNumber;
		this.tool_product_type_index = b.tool_product_type_index;


		// The constructor sets this Device's pti to tool_product_type_index. Because of that, UUID
		// lookups through mDevice.getPti() and through tool_product_type_index both start from the
		// same device type.
		mDevice = new Device();
		mDevice.setMacAddress(deviceAddress);
		mDevice.setName(deviceName);
		mDevice.setPassword(mPassword);
		mDevice.setBeaconUuid(mBeaconUuid);
		mDevice.setModelNumber(mModelNumber);
		mDevice.setPti(tool_product_type_index);

	}

	/**
	 * With empty-string defaults, any information read that was skipped still hands "" to onFinish
	 * instead of null; mDateCode and mFirstPairingDate have no default.
	 */
	public String mModel = "";
	public String mFirmware = "";
	public String mSerial = "";
	public String mDateCode;
	public String mFirstPairingDate;
	public String mModelNumber = "";
	public String mHardware = "";

	public Device mDevice;
	public Listener listener;
	public int tool_product_type_index;

}
