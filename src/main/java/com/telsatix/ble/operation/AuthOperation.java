/*
 * Runs a password handshake with one device and, once an auth status read reports success, writes
 * a caller-supplied payload to a chosen characteristic. onStart writes the challenge byte to
 * pairing control. The write callback for pairing control then sends the device password to auth
 * pass, and the callback for auth pass returns true. The payload is sent only from onRead, when an
 * auth status value arrives. Characteristic UUIDs are looked up per device type through
 * mDevice.getPti(), so the device must be set before onStart.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.util.UUID;

/**
 * An Operation that can run an arbitrary write to a specific device's
 * characteristic.
 *
 */
public class AuthOperation implements Operation {


	public static final String TAG = "WriteOperation";
	/**
	 * Written unchanged to characteristicUuid; onRead is the only place that sends it.
	 */
	public final byte[] payload;
	public final BluetoothLeService service;
	public final Device mDevice;
	public final UUID characteristicUuid;
	public Listener listener;

	// Builder pattern.
	public static class Builder {
		public BluetoothLeService service;
		public Device mDevice;
		public UUID characteristic;
		public byte[] payload;
		public Listener listener;
		public Builder() { }

		public Builder setCharacteristicUuid(UUID c) {
			this.characteristic = c;
			return this;
		}

		public Builder setDevice(Device mDevice) {
			this.mDevice = mDevice;
			return this;
		}

		public Builder setListener(Listener l) {
			this.listener = l;
			return this;
		}

		public Builder setPayloadValue(byte[] payloadValue) {
			this.payload = payloadValue;
			return this;
		}

		public Builder setService(BluetoothLeService service) {
			this.service = service;
			return this;
		}

		public AuthOperation build() {
			return new AuthOperation(this);
		}
	}

	@Override
	public Device getDevice() {
		return mDevice;
	}

	@Override
	public void onFinish(boolean result) {
		// With no listener set, the result is simply dropped.
		if (listener != null) { 
			listener.onComplete(this, result); 
		}
	}

	@Override
	public boolean onRead(String macAddress, BluetoothGattCharacteristic which) {

		// Did we successfully read the auth status?
		if (which.getUuid().equals( BLEParameters.getAuthStatus(mDevice.getPti())) ) {
			byte[] authStatus = which.getValue();
			// The length check keeps an empty value from throwing. Any nonzero first byte, e.g.
			// 0x01, counts as authenticated; 0x00 or an empty array leaves the payload unsent.
			if (authStatus.length > 0 && authStatus[0] != 0x00) {
				// Send write request
				service.requestWrite(macAddress, characteristicUuid, payload);
			}
		}
		// Reads never report completion; only the auth pass branch of onWrite returns true.
		return false;
	}

	@Override
	public void onStart(String macAddress) {


		AndroidLog.d("**", "Write Start **"+macAddress);

		// Send command to start the pairing process through initiating a write to Pairing Control
		UUID pairingControlUuid =  BLEParameters.getPairingControl(mDevice.getPti());
		byte passwordChallenge = 0x01;
		byte[] data = {passwordChallenge};
		service.requestWrite(macAddress, pairingControlUuid, data);
	}

	@Override
	public boolean onWrite(String macAddress, BluetoothGattCharacteristic which) {

		// Which characteristic was just written?
		UUID whichUuid = which.getUuid();
		if (whichUuid.equals(BLEParameters.getPairingControl(mDevice.getPti()))) {
			AndroidLog.d(TAG, "Successfully wrote pairing control.");
			// The stored password string goes through ByteUtils.hexToAsciiBytes before it is
			// written.
			service.requestWrite(macAddress, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(mDevice.getPassword()));


		} else if (whichUuid.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {
			AndroidLog.d(TAG, "Successfully wrote to password.");

			return true;
		}

		return false;
	}

	@Override
	public void setListener(Listener l) {
		this.listener = l;
	}

	// Constructor invoked internally via Builder.
	private AuthOperation(Builder b) {
		// Builder fields that were never set stay null, and onStart dereferences both service and
		// mDevice.
		this.service = b.service;
		this.mDevice = b.mDevice;
		this.characteristicUuid = b.characteristic;
		this.payload = b.payload;
		this.listener = b.listener;
	}


}
