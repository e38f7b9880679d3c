/*
 * Reads four banks of tool configuration from the "power_tool" service in one future chain. For
 * each index in the order 3, 2, 1, 0, it writes that index to config_nvget with retries and reads
 * config_data into the matching byte field. It then reads config_data_extra and appends it to that
 * same field. The byte fields come from ConfigDataReadOperation and are filled in place.
 * Completion and failure both run on the main-thread executor and end in onFinish.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.Constants;

import java.util.Arrays;

public class ConfigDataRead extends ConfigDataReadOperation {
  public static final String TAG = "HTASConfig**";
  public Listener listener;

  public ConfigDataRead(BluetoothLeService service, Device device) {
    super(service, device);
  }

  @Override public boolean onRead(String address, BluetoothGattCharacteristic characteristic) {
    return false;
  }

  @Override public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {
    return false;
  }

  /**
   * listener must be set through setListener before onStart, as nothing here checks it.
   */
  @Override public void onFinish(boolean success) {
    listener.onComplete(this, success);
  }

  /**
   * The device is looked up in the service toolbox by address and cast to UserDevice, so it must
   * already be registered there. Each config_data read follows its nvget write and precedes its
   * extra read, which keeps each append joined to the bank just selected. Any thrown exception
   * jumps to failRead.
   */
  @Override public void onStart(String address) {

    SBDBleDevice sbdBleDevice = ((UserDevice) (service.getToolbox()
        .getDevices()
        .get(address))).getSbdBleDevice();
    sbdBleDevice.getConnectFuture(false)
        .transformAsync(
            callback -> Util.retryingFutureTask(
                () -> sbdBleDevice.writeCharacteristic("power_tool", "config_nvget", new byte[]{0x03}),
                2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("power_tool", "config_data"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> setByte3((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("power_tool", "config_data_extra"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> appendExtraConfigByte3((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> Util.retryingFutureTask(
                () -> sbdBleDevice.writeCharacteristic("power_tool", "config_nvget", new byte[]{0x02}),
                2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("power_tool", "config_data"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> setByte2((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("power_tool", "config_data_extra"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> appendExtraConfigByte2((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> Util.retryingFutureTask(
                () -> sbdBleDevice.writeCharacteristic("power_tool", "config_nvget", new byte[]{0x01}),
                2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("power_tool", "config_data"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> setByte1((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("power_tool", "config_data_extra"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> appendExtraConfigByte1((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> Util.retryingFutureTask(
                () -> sbdBleDevice.writeCharacteristic("power_tool", "config_nvget", new byte[]{0x00}),
                2, BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("power_tool", "config_data"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> setByte0((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("power_tool", "config_data_extra"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> appendExtraConfigByte0((byte[]) bytes), Constants.directExecutor)
        .transform(value -> finishRead((Object) value),
            Util.mainThreadExecutor(service.getApplicationContext()))
        .catching(Exception.class, e -> failRead(sbdBleDevice, e),
            Util.mainThreadExecutor(service.getApplicationContext()));
  }

  /**
   * Replaces the bank 3 field with the raw read; the following extra read appends to this array.
   */
  private Object setByte3(byte[] bytes) {
    byte3 = bytes;
    return null;
  }

  private Object setByte2(byte[] bytes) {
    byte2 = bytes;
    return null;
  }

  private Object setByte1(byte[] bytes) {
    byte1 = bytes;
    return null;
  }

  private Object setByte0(byte[] bytes) {
    byte0 = bytes;
    return null;
  }

  /**
   * Reports success without disconnecting, unlike failRead.
   */
  private Object finishRead(Object o) {
    onFinish(true);
    return null;
  }

  private Object failRead(SBDBleDevice sbdBleDevice, Exception e) {
    Log.e(TAG, "Failed to complete BLE Operation", e);
    sbdBleDevice.disconnect();
    onFinish(false);
    return null;
  }

  /**
   * Concatenates the bank's earlier config_data bytes with tempData and stores the result back
   * into that bank's field, keeping the extra bytes in the matching byte_hb field. For example, 20
   * bytes in byte3 plus 4 extra bytes give a 24-byte byte3 with the original bytes first. The bank
   * must already hold its config_data read; an index outside 0 to 3 changes nothing.
   */
  private void setExtraToolConfigData(int i, byte[] tempData) {
    if (i == 3) {
      byte_hb3 = tempData;
      byte[] combinedData = new byte[byte3.length + byte_hb3.length];
      System.arraycopy(byte3, 0x00, combinedData, 0, byte3.length);
      System.arraycopy(byte_hb3, 0x00, combinedData, byte3.length, byte_hb3.length);
      AndroidLog.d(TAG, " HoneyBadger****** >>>>>> " + i + "  data >> " + Arrays.toString(combinedData));
      byte3 = new byte[combinedData.length];
      byte3 = Arrays.copyOf(combinedData, combinedData.length);
    }

    if (i == 2) {
      byte_hb2 = tempData;
      byte[] combinedData = new byte[byte2.length + byte_hb2.length];
      System.arraycopy(byte2, 0x00, combinedData, 0, byte2.length);
      System.arraycopy(byte_hb2, 0x00, combinedData, byte2.length, byte_hb2.length);
      AndroidLog.d("Config", " HoneyBadger****** >>>>>> " + i + "  data >> " + Arrays.toString(combinedData));
      byte2 = new byte[combinedData.length];
      byte2 = Arrays.copyOf(combinedData, combinedData.length);
    }

    if (i == 1) {
      byte_hb1 = tempData;
      byte[] combinedData = new byte[byte1.length + byte_hb1.length];
      System.arraycopy(byte1, 0x00, combinedData, 0, byte1.length);
      System.arraycopy(byte_hb1, 0x00, combinedData, byte1.length, byte_hb1.length);
      AndroidLog.d("Config", " HoneyBadger****** >>>>>> " + i + "  data >> " + Arrays.toString(combinedData));
      byte1 = new byte[combinedData.length];
      byte1 = Arrays.copyOf(combinedData, combinedData.length);
    }

    if (i == 0) {
      byte_hb0 = tempData;
      byte[] combinedData = new byte[byte0.length + byte_hb0.length];
      System.arraycopy(byte0, 0x00, combinedData, 0, byte0.length);
      System.arraycopy(byte_hb0, 0x00, combinedData, byte0.length, byte_hb0.length);
      AndroidLog.d("Config", " HoneyBadger****** >>>>>> " + i + "  data >> " + Arrays.toString(combinedData));
      byte0 = new byte[combinedData.length];
      byte0 = Arrays.copyOf(combinedData, combinedData.length);
    }
  }

  /**
   * These wrappers return null only so they fit a transform step, fixing the bank index each
   * append uses.
   */
  private Object appendExtraConfigByte3(byte[] bytes) {
    setExtraToolConfigData(3, bytes);
    return null;
  }

  private Object appendExtraConfigByte2(byte[] bytes) {
    setExtraToolConfigData(2, bytes);
    return null;
  }

  private Object appendExtraConfigByte1(byte[] bytes) {
    setExtraToolConfigData(1, bytes);
    return null;
  }

  private Object appendExtraConfigByte0(byte[] bytes) {
    setExtraToolConfigData(0, bytes);
    return null;
  }

  @Override public void setListener(Listener listener) {
    this.listener = listener;
  }
}
