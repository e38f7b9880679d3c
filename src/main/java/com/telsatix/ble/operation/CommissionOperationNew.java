/*
 * Commissions a BLE device by connecting through the SBD device library and running one
 * asynchronous future chain. The chain writes pairing control, pauses briefly, and writes the
 * password with retries. It then reads the first pairing date, writing the current time back when
 * none is stored, reads four device-info strings, and ends with a retried commission write. Each
 * read stores its decoded text in a field, and onFinish copies those fields into mDevice only on
 * success before notifying the listener on the main looper. Any exception in the chain reaches the
 * final catching step, which disconnects and reports failure.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.Constants;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CommissionOperationNew implements Operation {
  public static final String TAG = "ServiceCommOperationNew";

  public BluetoothLeService service;
  public String deviceAddress;
  public String mBeaconUuid;
  public String deviceName;
  public String mPassword;

  public Device mDevice;
  public Listener listener;
  public String mModelNumber;
  public Advertisement advertisement;

  public String mModel = "";
  public String mSerial = "";
  public String mFirmware = "";
  public String mHardware = "";
  public String mFirstPairingDate;

  /**
   * Battery product types name the service "pairing_service" and all others "pair"; either way the
   * single byte 0x01 goes to pairing_control_uuid.
   */
  private ListenableFuture<Void> writePairingControl(SBDBleDevice sbdBleDevice, SBDDeviceCallbackHelper callback) {
    String service = "pair";
    if (BLEParameters.isBattery(advertisement.getProductTypeIndex())) {
      service = "pairing_service";
    }
    AndroidLog.d(TAG, "service name " + service);
    return sbdBleDevice.writeCharacteristic(service, "pairing_control_uuid", new byte[]{0x01});
  }

  private FluentFuture<Void> writePassword(SBDBleDevice sbdBleDevice) {
    AndroidLog.d(TAG, "writing password");
    // The password string is turned into bytes by ByteUtils.hexToAsciiBytes before the write, so
    // mPassword must be in the form that helper expects.
    return sbdBleDevice.writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(mPassword));
  }

  /**
   * Returns null only so it fits a transform step; the stored text later replaces the
   * builder-supplied model number in mDevice when onFinish succeeds.
   */
  private Object storeModelNumber(byte[] bytes) {
    mModel = ByteUtils.convertByteArrayToUTF8String(bytes);
    return null;
  }

  /**
   * Wraps writeCommissionUuid rather than writePairingControl, passing a count of 2 and BleError
   * as the error class to Util.retryingFutureTask; the incoming value is ignored.
   */
  private ListenableFuture<Void> retryPairingControl(SBDBleDevice sbdBleDevice, Object o) {
    return Util.retryingFutureTask(() -> writeCommissionUuid(sbdBleDevice), 2, BleError.class);
  }

  private ListenableFuture<Void> retryWritePassword(SBDBleDevice sbdBleDevice, Object o) {
    return Util.retryingFutureTask(() -> writePassword(sbdBleDevice), 2, BleError.class);
  }

  /**
   * Collects constructor inputs; tool_product_type_index only becomes mDevice's pti, while the
   * advertisement's own product type index drives every service-name choice in the operation.
   */
  public static class Builder {
    public BluetoothLeService service;
    public String deviceAddress;
    public String deviceName;
    public String modelNumber;
    public Listener listener;
    public String devicePassword;
    public String beaconUuid;
    public Advertisement advertisement;
    public int tool_product_type_index;

    public Builder setToolProductTypeIndex(int productTypeIndex) {
      this.tool_product_type_index = productTypeIndex;
      return this;
    }

    public Builder setService(BluetoothLeService service) {
      this.service = service;
      return this;
    }

    public Builder setDeviceName(String deviceName) {
      this.deviceName = deviceName;
      return this;
    }

    public Builder setModelNumber(String modelNumber) {
      this.modelNumber = modelNumber;
      return this;
    }

    public Builder setDeviceAddress(String deviceAddress) {
      this.deviceAddress = deviceAddress;
      return this;
    }

    public Builder setDevicePassword(String password) {
      devicePassword = password;
      return this;
    }

    public Builder setBeaconUuid(String beaconUuid) {
      this.beaconUuid = beaconUuid;
      return this;
    }

    public Builder setListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    public Builder setAdvertisement(Advertisement adv) {
      this.advertisement = adv;
      return this;
    }

    public CommissionOperationNew build() {
      return new CommissionOperationNew(this);
    }
  }

  /**
   * Starts a builder with the advertisement already set, since onStart, onFinish and the
   * service-name helpers all read it.
   */
  public static Builder getBuilder(Advertisement adv) {
    return new Builder().setAdvertisement(adv);
  }

  /**
   * Leaves advertisement, listener and mDevice unset, so these fields must be assigned before
   * onStart or onFinish runs.
   */
  public CommissionOperationNew() {
  }

  private CommissionOperationNew(Builder builder) {
    this.service = builder.service;
    this.deviceAddress = builder.deviceAddress;
    this.deviceName = builder.deviceName;
    this.mPassword = builder.devicePassword;
    this.mBeaconUuid = builder.beaconUuid;
    this.listener = builder.listener;
    this.mModelNumber = builder.modelNumber;
    this.advertisement = builder.advertisement;

    // mDevice is seeded with what is known before connecting; serial, firmware, hardware and first
    // pairing date are filled in by onFinish.
    mDevice = new Device();
    mDevice.setMacAddress(deviceAddress);
    mDevice.setName(deviceName);
    mDevice.setPassword(mPassword);
    mDevice.setBeaconUuid(mBeaconUuid);
    mDevice.setModelNumber(mModelNumber);
    mDevice.setPti(builder.tool_product_type_index);
  }

  @Override public Device getDevice() {
    return mDevice;
  }

  /**
   * The chain calls this from a thread-pool thread, so the listener call is posted to the main
   * looper of the advertisement's context.
   */
  @Override public void onFinish(boolean success) {
    if (success) {
      mDevice.setSerialNumber(mSerial);
      mDevice.setModelNumber(mModel);
      mDevice.setFirmwareVersion(mFirmware);
      mDevice.setFirstPairDate(mFirstPairingDate);
      mDevice.setHardwareRevision(mHardware);
    }

    new Handler(advertisement.getContext().getMainLooper()).post(() -> notifyListener(success));
  }

  @Override public boolean onRead(String address, BluetoothGattCharacteristic characteristic) {
    return false;
  }

  @Override public boolean onWrite(String address, BluetoothGattCharacteristic characteristic) {
    return false;
  }

  /**
   * The product type index is rendered as lowercase hex, for example 26 becomes "1a", then
   * completed by UserDevice.completePTI and upper-cased to look up the DeviceDefinition used to
   * build the device for this address.
   */
  @Override public void onStart(String address) {

    String pti = Integer.toHexString(advertisement.getProductTypeIndex());
    DeviceDefinition dd = SBDDeviceManager.getInstance()
        .getDeviceDefinitionByPTI(UserDevice.completePTI(pti).toUpperCase());
    SBDBleDevice sbdBleDevice = SBDDeviceManager.getInstance()
        .createSBDBleDeviceByAddress(new WeakReference<>(advertisement.getContext()), dd,
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), null);
    // Each step starts only after the previous future succeeds, so the password is written after
    // pairing control and the date handling sees the bytes just read. Field-assigning transforms
    // run on directExecutor while BLE calls run on the thread pool. The returned future is not
    // kept; results surface only through completeCommission or failCommission.
    sbdBleDevice.getConnectFuture(false)
        .transformAsync(callback -> writePairingControl(sbdBleDevice, callback), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(callback -> {
          // Blocks a pool thread for 25 ms between the pairing-control write and the password
          // write.
          Thread.sleep(25);
          return Futures.immediateFuture(null);
        }, AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(callback -> retryWritePassword(sbdBleDevice, callback), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(callback -> readFirstPairingDate(sbdBleDevice, callback), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(firstPairingDate -> handleFirstPairingDate(sbdBleDevice, (byte[]) firstPairingDate),
            Constants.directExecutor)
        .transformAsync(this::checkLightSupport, AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("device_info", "model_number_uuid"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> storeModelNumber((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("device_info", "serial_number_uuid"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> storeSerialNumber((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("device_info", "firmware_revision_uuid"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> storeFirmwareVersion((byte[]) bytes), Constants.directExecutor)
        .transformAsync(
            callback -> sbdBleDevice.readCharacteristic("device_info", "hardware_revision_uuid"),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(bytes -> storeHardwareRevision((byte[]) bytes), Constants.directExecutor)
        .transformAsync((callback) -> retryPairingControl(sbdBleDevice, callback), AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(callback -> completeCommission(sbdBleDevice, (Void) callback), AsyncTask.THREAD_POOL_EXECUTOR)
        .catching(Exception.class, e -> failCommission(sbdBleDevice, e), AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private Object storeHardwareRevision(byte[] bytes) {
    mHardware = ByteUtils.convertByteArrayToUTF8String(bytes);
    AndroidLog.d(TAG, "BLE Hardware " + mHardware);
    return null;
  }

  /**
   * The service is "power_tool" for battery products and "pair" otherwise, via getBeaconService.
   */
  private ListenableFuture<byte[]> readFirstPairingDate(SBDBleDevice sbdBleDevice, Void callback) {
    return sbdBleDevice.readCharacteristic(getBeaconService(), "first_pairing_date");
  }

  /**
   * Both branches return an already-completed future, so this step passes control straight to the
   * model-number read.
   */
  private ListenableFuture<Void> checkLightSupport(Void callback) {
    if (BLEParameters.isLight(advertisement.getProductTypeIndex()) ||
        BLEParameters.isHTLight(advertisement.getProductTypeIndex())) {
      return Futures.immediateFuture(null);
    }else{
      return Futures.immediateFuture(null);
    }
  }

  /**
   * A null read result makes requireNonNull throw, which the chain's catching step turns into a
   * failed commission. Dates are formatted as "MM/dd/yy" in the default locale.
   */
  private ListenableFuture<Void> handleFirstPairingDate(SBDBleDevice sbdBleDevice, byte[] firstPairingDate) {
    SimpleDateFormat fpdFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
    String firstPairingHex = ByteUtils.bytesToHex(Objects.requireNonNull(firstPairingDate));
    // An all-zero value means no first pairing date has been stored yet
    if (firstPairingHex.equals("00000000")) {
      mFirstPairingDate = "";
      // The device gets ByteUtils.getCurrentTimeBytes written back, while mFirstPairingDate holds
      // today's formatted date rather than anything decoded from the device.
      mFirstPairingDate = fpdFormat.format(new Date());
      AndroidLog.d(TAG, "First pairing date is Null, setting new date as Current Date.  " + mFirstPairingDate
          + ",  Skipping Writing FPD");
      return sbdBleDevice.writeCharacteristic(getBeaconService(), "first_pairing_date",
          ByteUtils.getCurrentTimeBytes());
    } else {

      AndroidLog.d(TAG, "Successfully read first pairing date " + firstPairingHex);

      AndroidLog.d(TAG, "First pairing date Raw Value = " + firstPairingHex);

      // The stored hex is reversed before ByteUtils.hexStringToSeconds turns it into seconds;
      // those seconds are multiplied by 1000 because Date takes milliseconds, for example 86400
      // seconds becomes 86400000 ms.
      String reversedHexString = ByteUtils.getReversedHexString(firstPairingHex);
      AndroidLog.d(TAG, "Reversed Hex String = " + reversedHexString);

      long seconds = ByteUtils.hexStringToSeconds(reversedHexString);
      AndroidLog.d(TAG, "Seconds = " + seconds);

      Date date = new Date(seconds * 1000);
      AndroidLog.d(TAG, "Date = " + date);

      mFirstPairingDate = fpdFormat.format(date);
      AndroidLog.d(TAG, "First pairing Date = " + mFirstPairingDate);

      // Re-parses the formatted date only to log its milliseconds; a parse failure is swallowed
      // and leaves mFirstPairingDate unchanged.
      try {
        Date fpd = new SimpleDateFormat("MM/dd/yy").parse(mFirstPairingDate);
        long firstPairingDateSeconds = fpd.getTime();
        AndroidLog.d(TAG, "First pairing Date Seconds  = " + firstPairingDateSeconds);
      } catch (Exception e) {

      }
      return Futures.immediateFuture(null);
    }
  }

  private Object storeFirmwareVersion(byte[] bytes) {
    mFirmware = ByteUtils.convertByteArrayToUTF8String(bytes);
    AndroidLog.d(TAG, "BLE Firmware " + mFirmware);
    return null;
  }

  @Override public void setListener(Listener listener) {
    this.listener = listener;
  }

  private Object storeSerialNumber(byte[] bytes) {
    mSerial = ByteUtils.convertByteArrayToUTF8String(bytes);
    return null;
  }

  /**
   * Writes the single byte 1 to commission_uuid on the service chosen by getBeaconService; this is
   * the last device write before completion.
   */
  private FluentFuture<Void> writeCommissionUuid(SBDBleDevice sbdBleDevice) {
    return sbdBleDevice.writeCharacteristic(getBeaconService(), "commission_uuid", new byte[] { 1 });
  }

  /**
   * Disconnects before reporting success, so the listener is told only after the link is released.
   */
  private Object completeCommission(SBDBleDevice sbdBleDevice, Void callback) {
    sbdBleDevice.disconnect();
    onFinish(true);
    return null;
  }

  /**
   * Reached for an exception thrown at any earlier step, including failed retries and the null
   * date check; it disconnects and reports failure.
   */
  private Object failCommission(SBDBleDevice sbdBleDevice, Exception e) {
    Log.e(TAG, "Failed to provision  device", e);
    sbdBleDevice.disconnect();
    onFinish(false);
    return null;
  }

  /**
   * Battery product types use "power_tool" and all others use "pair" for the pairing-date and
   * commission characteristics.
   */
  private String getBeaconService() {
    return (BLEParameters.isBattery(advertisement.getProductTypeIndex()) ? "power_tool" : "pair");
  }

  /**
   * Runs on the main looper via onFinish; listener must be set by then.
   */
  private void notifyListener(boolean success) {
    listener.onComplete(this, success);
  }
}
