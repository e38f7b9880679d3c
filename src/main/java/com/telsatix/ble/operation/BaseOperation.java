package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;

import java.util.UUID;

/**
 * Base class to derive Operations from since most of them will run in a loop to
 * make sure we authorize first. This base <bold>does not</bold> guarantee that
 * the device is successfully authorized since this class may not know what to
 * do with that.
 */
public abstract class BaseOperation implements Operation {

	public final Device device;
	public final BluetoothLeService service;

	public Listener listener;

	public int pti;

	/**
	 * Simple Builder pattern that parent classes can use with Generics to
	 * return their own type.
	 *
	 * @param <T> the concrete builder type
	 */
	public static abstract class Builder<T extends Builder<T>> {

		/**
		 * This must be the concrete builder's own class. The setters cast this to it so that
		 * chained calls keep the subclass type, and a mismatched class throws ClassCastException.
		 */
		public final Class<T> clazz;

		public BluetoothLeService service;
		public Device device;

		public Builder(Class<T> clazz) {
			this.clazz = clazz;
		}

		public abstract Operation build();

		public T setDevice(Device device) {
			this.device = device;
			return clazz.cast(this);
		}

		public T setService(BluetoothLeService service) {
			this.service = service;
			return clazz.cast(this);
		}
	}

	/**
	 * listener starts null and is set only through setListener. onFinish skips the callback while
	 * it is null.
	 */
	public BaseOperation(BluetoothLeService bluetoothService, Device device) {
		this.service = bluetoothService;
		this.device = device;
	}

	public BaseOperation(Builder<?> builder) {
		this(builder.service, builder.device);
	}

	public static byte[] createPasswordBytes(String devicePassword) {
		return ByteUtils.hexToAsciiBytes(devicePassword);
	}

	public abstract String getTag();

	@Override
	public Device getDevice() {
		return device;
	}

	@Override
	public void onFinish(boolean success) {
		if (listener != null) { 
			listener.onComplete(this, success); 
		}
	}

	@Override
	public boolean onRead(String macAddress, BluetoothGattCharacteristic which) {
		// Did we successfully read the auth status?
		if ( which.getUuid().equals( BLEParameters.getAuthStatus(device.getPti())) ) {
			AndroidLog.d(getTag(), "Successfully wrote to AuthStatus.");
			byte[] authStatus = which.getValue();
			// onAuthenticated runs only for a non-empty AuthStatus whose first byte is not 0x00.
			// Otherwise nothing further is requested, and the method always returns false.
			if (authStatus.length > 0 && authStatus[0] != 0x00) {
				onAuthenticated(macAddress);
			}
		}
		return false;
	}

	/**
	 * Called once the AuthStatus read reports the device as authenticated.
	 * 
	 * @param macAddress
	 */
	public abstract void onAuthenticated(String macAddress);

	@Override
	public void onStart(String macAddress) {
		// Send command to start the pairing process through initiating a write
		// to Pairing Control
		UUID pairingControlUuid = BLEParameters.getPairingControl(device.getPti());
		byte passwordChallenge = 0x01;
		byte[] data = {passwordChallenge};

		service.requestWrite(macAddress, pairingControlUuid, data);
	}
	/**
	 * Drives the chain: the pairing control write, then the password write, then the AuthStatus
	 * read, which onRead turns into onAuthenticated. This always returns false, so a subclass that
	 * overrides it must pass these two UUIDs here or the chain stops.
	 */
	@Override
	public boolean onWrite(String macAddress, BluetoothGattCharacteristic which) {

		AndroidLog.d(getTag(), "Successfully wrote ALL..");
		UUID whichUuid = which.getUuid();

		// Which characteristic was just written?
		if (whichUuid.equals(BLEParameters.getPairingControl(device.getPti()))) {
			AndroidLog.d(getTag(), "Successfully wrote pairing control.");
			service.requestWrite(macAddress, BLEParameters.getAuthPass(device.getPti()), createPasswordBytes(device.getPassword()));

		} else if (whichUuid.equals(BLEParameters.getAuthPass(device.getPti()))) {
			AndroidLog.d(getTag(), "Successfully wrote to password.");
			service.requestRead(macAddress, BLEParameters.getAuthStatus(device.getPti()));
		}

		return false;
	}

	@Override
	public void setListener(Listener l) {
		this.listener = l;
	}
}
