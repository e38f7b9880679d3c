/*
 * Writes a payload to one characteristic through callback-driven service requests instead of
 * futures. onStart writes pairing control. onWrite answers each confirmed write with the next
 * request: the password, then a read of the auth status. onRead requests the payload write once
 * the status byte is non-zero. A 30 s timer started by the first onStart marks the pairing steps
 * as done, so an onStart within that window writes the payload directly.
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

public class WriteOperation implements Operation {

  public static final String TAG = "WriteOperation";

  public final BluetoothLeService service;

  public final Device mDevice;

  public final UUID characteristicUuid;

  public final byte[] payload;
  /**
   * Cancelled in onFinish, so the timer cannot reset timeoutFlag after the operation has ended.
   */
  public CountDownTimer pollingTimer;
  /**
   * Set by the first onStart and cleared only when the timer runs out; while it is true, onStart
   * skips pairing.
   */
  public boolean timeoutFlag = false;

  public Listener listener;

  private WriteOperation(Builder builder) {
    service = builder.service;
    mDevice = builder.mDevice;
    characteristicUuid = builder.characteristic;
    payload = builder.payload;
    this.listener = builder.listener;
  }

  @Override
  public Device getDevice() {
    return mDevice;
  }

  @Override
  public void onFinish(boolean success) {
    // Reports first, then cancels the timer; once cancelled, the timer's finish never runs and
    // timeoutFlag keeps its value.
    if (listener != null) {
      listener.onComplete(this, success);
    }
    if (pollingTimer != null) {
      pollingTimer.cancel();
    }
  }

  @Override
  public boolean onRead(final String address, BluetoothGattCharacteristic characteristic) {
    boolean statusByte = false;
    // Only a read of this device's auth status characteristic counts. A non-zero first byte
    // triggers the payload write. A zero or empty value does nothing, so the operation waits for
    // another read.
    if (characteristic.getUuid().equals(BLEParameters.getAuthStatus(mDevice.getPti()))) {
      byte[] data = characteristic.getValue();
      if (data.length > 0 && data[0] != 0) {
        statusByte = true;
      }
      if (statusByte) {
        service.requestWrite(address, characteristicUuid, payload);
      }
    }
    return false;
  }

  @Override
  public void onStart(String address) {
    if (!timeoutFlag) {
      timeoutFlag = true;
      // Opens the 30000 ms window in which a repeated onStart skips pairing.
      startPollingTimer(30000);
      AndroidLog.d("", "Write Start **" + address);
      // Writes 0x01 to the pairing control characteristic for the device's PTI; the confirmation
      // comes back through onWrite.
      UUID uuid = BLEParameters.getPairingControl(mDevice.getPti());
      byte[] value = new byte[]{0x01};
      service.requestWrite(address, uuid, value);
    } else {
      AndroidLog.d("", "Skipping Connect **" + address);
      // Inside the window, pairing control, the password and the status read are all skipped.
      service.requestWrite(address, characteristicUuid, payload);
    }
  }

  @Override
  public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {
    UUID charUUID = characteristic.getUuid();
    // Each confirmed write selects the next step: pairing control leads to the password, written
    // as hexToAsciiBytes of the stored hex text, and the password leads to a read of auth status.
    if (charUUID.equals(BLEParameters.getPairingControl(mDevice.getPti()))) {
      AndroidLog.d(TAG, "Successfully wrote pairing control.");
      service.requestWrite(address, BLEParameters.getAuthPass(mDevice.getPti()), ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
    } else if (charUUID.equals(BLEParameters.getAuthPass(mDevice.getPti()))) {
      AndroidLog.d(TAG, "Successfully wrote to password.");
      service.requestRead(address, BLEParameters.getAuthStatus(mDevice.getPti()));
    } else if (charUUID.equals(characteristicUuid)) {

      // A confirmed write of the payload characteristic is the only case in which onWrite returns
      // true.
      return true;
    }
    return false;
  }

  @Override
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  private void startPollingTimer(long millis) {
    if (pollingTimer != null) {
      pollingTimer.cancel();
    }

    // Ticks every 2000 ms only to log. Its finish clears timeoutFlag, so the next onStart goes
    // through pairing again.
    pollingTimer = new CountDownTimer(millis, 2000) {

      public void onFinish() {
        if (timeoutFlag) {
          timeoutFlag = false;
          pollingTimer.cancel();
        }
      }

      public void onTick(long millisUntilFinished) {
        AndroidLog.d(TAG, "Countdown in progress.. ");
      }

    };
    pollingTimer.start();
  }

  /**
   * Each setter returns the builder for chaining; build copies the fields, and any left unset stay
   * null.
   */
  public static class Builder {

    public BluetoothLeService service;
    public Device mDevice;
    public UUID characteristic;
    public byte[] payload;
    public Listener listener;

    public WriteOperation build() {
      return new WriteOperation(this);
    }

    public Builder setCharacteristicUuid(UUID characteristicUuid) {
      this.characteristic = characteristicUuid;
      return this;
    }

    public Builder setDevice(Device device) {
      this.mDevice= device;
      return this;
    }

    public Builder setListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * true gives {0x01} and false gives {0x00}; whichever of setPayload and setPayloadValue is
     * called last wins.
     */
    public Builder setPayload(boolean payload) {
      this.payload = payload ? new byte[]{0x1} : new byte[]{0x00};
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
