/*
 * Reads the area-light schedule from a device in one Guava future chain and reports the outcome to
 * a listener. onStart connects, writes connection_timeout twice, writes pairing control, pauses 25
 * ms, writes the password and reads schedule_event. Every stage before the finish runs on
 * AsyncTask's serial executor. The raw bytes stay in scheduleData, and the chain ends on the main
 * thread by disconnecting and calling onFinish.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

public class LightReadScheduleOperationNew implements Operation {

  public static final String TAG = "LightReadOperNew";

  public final BluetoothLeService service;

  public final Device mDevice;

  /**
   * Null until a schedule read succeeds; getScheduleData returns this array itself.
   */
  public byte[] scheduleData;
  public Listener listener;

  /**
   * Fields left unset on the builder stay null, and with a null listener onFinish reports nothing.
   */
  private LightReadScheduleOperationNew(Builder builder) {
    service = builder.service;
    mDevice = builder.mDevice;
    this.listener = builder.listener;
  }

  @Override
  public Device getDevice() {
    return mDevice;
  }

  public byte[] getScheduleData(){
    return scheduleData;
  }

  @Override
  public void onFinish(boolean success) {
    // Clearing the listener after one call means success or failure is reported at most once.
    if (listener != null) {
      AndroidLog.d(TAG, "FINISH!! >>>>  " + success);
      listener.onComplete(this, success);
      listener = null;
    }
  }

  @Override
  public boolean onRead(final String address, BluetoothGattCharacteristic characteristic) {
    return false;
  }

  @Override
  public void onStart(final String address) {
    UserDevice connectedDevice = this.service.getToolbox().getDevices().get(address);
    SBDBleDevice sbdBleDevice = connectedDevice.getSbdBleDevice();
    // SERIAL_EXECUTOR runs tasks one at a time in submission order, so the stages cannot overlap.
    sbdBleDevice.getConnectFuture(false, 15000)
        .transform(connectedHelper -> sbdBleDevice.writeCharacteristic("pair", "connection_timeout", new byte[]{}), AsyncTask.SERIAL_EXECUTOR)
        .transform(connectedHelper -> sbdBleDevice.writeCharacteristic("pair", "connection_timeout", new byte[]{}), AsyncTask.SERIAL_EXECUTOR)
        .transformAsync(connectedHelper -> {
          Log.d(TAG, "pairing control");
          return sbdBleDevice.writeCharacteristic("pair", "pairing_control_uuid", new byte[]{0x01});
        }, AsyncTask.SERIAL_EXECUTOR)
        .transformAsync(v -> {
          // The 25 ms sleep also delays any other task queued on the serial executor.
          Thread.sleep(25);
          return Futures.immediateFuture(null);
        }, AsyncTask.SERIAL_EXECUTOR)
        .transformAsync(v -> writeAuthPasswordForSchedule(sbdBleDevice, v), AsyncTask.SERIAL_EXECUTOR)
        .transformAsync(connectedHelper -> {
          Log.d(TAG, "read schedule");
          return sbdBleDevice.readCharacteristic("area_light", "schedule_event");
        }, AsyncTask.SERIAL_EXECUTOR)
        .transform(connectedHelper -> storeScheduleData(connectedHelper), AsyncTask.SERIAL_EXECUTOR)
        .transform(connectedHelper -> finishSchedule(sbdBleDevice, connectedHelper), Util.mainThreadExecutor(service.getApplicationContext()))
        .catching(Exception.class, (e) -> onScheduleFailed(sbdBleDevice, e), Util.mainThreadExecutor(service.getApplicationContext()));
  }

  /**
   * v is the pause's null result and is unused; this password write has no retry wrapper.
   */
  private ListenableFuture<Void> writeAuthPasswordForSchedule(SBDBleDevice sbdBleDevice, Object v) {
    Log.d(TAG, "password");
    return sbdBleDevice.writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
  }

  @Override
  public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {
    return false;
  }

  @Override
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * Returns an already-completed null future, which finishSchedule receives and ignores.
   */
  private ListenableFuture<SBDDeviceCallbackHelper> storeScheduleData(byte[] connectedHelper) {
    scheduleData = connectedHelper;
    return Futures.immediateFuture(null);
  }

  private Object finishSchedule(SBDBleDevice sbdBleDevice, ListenableFuture<SBDDeviceCallbackHelper> connectedHelper) {
    sbdBleDevice.disconnect();
    onFinish(true);
    return null;
  }

  /**
   * Runs for any failed stage, including the connect and the read, and leaves scheduleData as it
   * was.
   */
  private Object onScheduleFailed(SBDBleDevice sbdBleDevice, Exception e) {
    Log.e(TAG, "Failed to complete BLE Operation", e);
    sbdBleDevice.disconnect();
    onFinish(false);
    return null;
  }


  /**
   * build() checks nothing, so a missing service or device shows up only when onStart runs.
   */
  public static class Builder {

    public BluetoothLeService service;
    public Device mDevice;
    public Listener listener;

    public LightReadScheduleOperationNew build() {
      return new LightReadScheduleOperationNew(this);
    }

    public Builder setDevice(Device device) {
      this.mDevice= device;
      return this;
    }

    public Builder setListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    public Builder setService(BluetoothLeService service) {
      this.service = service;
      return this;
    }
  }
}
