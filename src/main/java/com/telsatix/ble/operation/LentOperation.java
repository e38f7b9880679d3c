/*
 * Drives a BLE loan workflow on a tool reached through the service's toolbox: lending it,
 * reclaiming it, or reading back its loan details. onStart picks one of three Guava future chains
 * by operationType. Each chain connects, writes the pairing-control characteristic, waits 25 ms
 * and writes the device password, then does its own writes or reads in strict order on the
 * AsyncTask thread pool. Loan values travel through the inherited fields mLoanName, mLoanStart,
 * mLoanDuration and mTime. Every chain ends on the main thread by disconnecting and calling
 * onFinish with true, or with false on any exception.
 */
package com.telsatix.ble.operation;

import android.os.AsyncTask;
import android.util.Log;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;
import com.telsatix.ble.util.ByteUtils;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.Constants;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LentOperation extends LoanOperation {

  public static final String TAG = "LentOperation";
  /**
   * Selects the chain in onStart: "lent_info" reads, "reclaim" reclaims, and any other value,
   * including this default, lends.
   */
  public String operationType = "LENT";

  public LentOperation(BluetoothLeService service, Device device, String loanName, String loanDuration, long loanStart, boolean sendLoanDurations) {
    super(service, device, loanName, loanDuration, loanStart, sendLoanDurations);
  }

  /**
   * Passes no loan values to the superclass, so it suits the "lent_info" and "reclaim" chains,
   * which never send them; a null operationType makes the equals calls in onStart throw.
   */
  public LentOperation(BluetoothLeService service, Device device, String operationType) {
    super(service, device);
    this.operationType = operationType;
  }

  @Override
  public void onStart(final String address) {
    UserDevice connectedDevice = this.mService.getToolbox().getDevices().get(address);
    SBDBleDevice sbdBleDevice = connectedDevice.getSbdBleDevice();
    // The comparisons are case-sensitive, so "LENT" or any unmatched value falls through to
    // processLent.
    if (operationType.equals("lent_info")) {
      processReadLentInfo(sbdBleDevice);
    } else if (operationType.equals("reclaim")) {
      processReclaim(sbdBleDevice);
    } else {
      processLent(sbdBleDevice);
    }
  }

  /**
   * Lends the tool by writing enable=1, loan_time as the current time, loan_name, loan_start_time,
   * loan_duration and finally loan=1. Each stage starts only after the previous future succeeds,
   * so a failed write skips all later writes and lands in onLentFailed. Every write after the
   * password goes through Util.retryingFutureTask with 2 and BleError.class.
   */
  private void processLent(final SBDBleDevice sbdBleDevice) {
    // getConnectFuture(false) starts the chain, and each transformAsync below waits on the future
    // returned by the stage before it.
    sbdBleDevice.getConnectFuture(false)
        .transformAsync(connectedHelper -> writePairingControl(sbdBleDevice, connectedHelper), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(connectedHelper -> {
          // Blocks a pool thread, not the caller, for 25 ms between the pairing-control write and
          // the password write.
          Thread.sleep(25);
          return Futures.immediateFuture(null);
        }, AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(v -> retryAuthPassword(sbdBleDevice, v), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            connectedHelper -> Util.retryingFutureTask(() -> sbdBleDevice
                .writeCharacteristic("power_tool", "enable", new byte[]{0x01}), 2, BleError.class),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            connectedHelper -> Util.retryingFutureTask(() -> sbdBleDevice
                    .writeCharacteristic("power_tool", "loan_time", ByteUtils.getCurrentTimeBytes()),
                2, BleError.class),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(connectedHelper -> retryWriteLoanName(sbdBleDevice, connectedHelper),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(loanNameResponse -> retryWriteLoanStart(sbdBleDevice, loanNameResponse),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(loanStartResponse -> formatLoanDuration(loanStartResponse), Constants.directExecutor)
        .transformAsync(formatLoanDurationResponse -> retryWriteLoanDuration(sbdBleDevice, formatLoanDurationResponse),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(connectedHelper -> Util.retryingFutureTask(() -> sbdBleDevice
                .writeCharacteristic("power_tool", "loan", new byte[]{0x01}), 2,
            BleError.class), AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(connectedHelper -> Futures.immediateFuture(null), AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(connectedHelper -> finishLent(sbdBleDevice, connectedHelper),
            Util.mainThreadExecutor(mService.getApplicationContext()))
        .catching(Exception.class, (e) -> onLentFailed(sbdBleDevice, e),
            Util.mainThreadExecutor(mService.getApplicationContext()));
  }

  /**
   * Reads loan_name, loan_start_time and loan_duration in that order. Each result is parsed on the
   * completing thread into the matching inherited field before the next read starts, and these
   * reads are not retried.
   */
  private void processReadLentInfo(final SBDBleDevice sbdBleDevice) {
    sbdBleDevice.getConnectFuture(false)
        .transformAsync(connectedHelper -> writePairingControlForRead(sbdBleDevice, connectedHelper), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(connectedHelper -> {
          Thread.sleep(25);
          return Futures.immediateFuture(null);
        }, AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(v -> retryAuthPasswordAgain(sbdBleDevice, v), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            connectedHelper -> sbdBleDevice.readCharacteristic("power_tool", "loan_name"),
            AsyncTask.THREAD_POOL_EXECUTOR).transform(connectedHelper -> parseLoanName(connectedHelper), Constants.directExecutor)
        .transformAsync(connectedHelper -> sbdBleDevice.readCharacteristic("power_tool", "loan_start_time"),
            AsyncTask.THREAD_POOL_EXECUTOR).transform(connectedHelper -> parseLoanStart(connectedHelper), Constants.directExecutor)
        .transformAsync(connectedHelper -> sbdBleDevice.readCharacteristic("power_tool", "loan_duration"),
            AsyncTask.THREAD_POOL_EXECUTOR).transform(connectedHelper -> parseLoanDuration(connectedHelper), Constants.directExecutor)
        .transform(connectedHelper -> finishLentInfo(sbdBleDevice, connectedHelper),
            Util.mainThreadExecutor(mService.getApplicationContext()))
        .catching(Exception.class, (e) -> onReadLentInfoFailed(sbdBleDevice, e),
            Util.mainThreadExecutor(mService.getApplicationContext()));
  }


  /**
   * Writes enable=1 and then loan=0, the reverse of the final flag write in processLent, after the
   * same connect, pairing and password steps.
   */
  private void processReclaim(final SBDBleDevice sbdBleDevice) {
    sbdBleDevice.getConnectFuture(false)
        .transformAsync(connectedHelper -> writePairingControlForReclaim(sbdBleDevice, connectedHelper), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(connectedHelper -> {
          Thread.sleep(25);
          return Futures.immediateFuture(null);
        }, AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(v -> retryAuthPasswordWrite(sbdBleDevice, v), AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            connectedHelper -> Util.retryingFutureTask(() -> sbdBleDevice
                .writeCharacteristic("power_tool", "enable", new byte[]{0x01}), 2, BleError.class),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transformAsync(
            connectedHelper -> Util.retryingFutureTask(() -> sbdBleDevice
                .writeCharacteristic("power_tool", "loan", new byte[]{0x00}), 2, BleError.class),
            AsyncTask.THREAD_POOL_EXECUTOR)
        .transform(connectedHelper -> finishReclaim(sbdBleDevice, connectedHelper),
            Util.mainThreadExecutor(mService.getApplicationContext()))
        .catching(Exception.class, (e) -> onReclaimFailed(sbdBleDevice, e),
            Util.mainThreadExecutor(mService.getApplicationContext()));
  }

  /**
   * mLoanName is encoded with ByteUtils.hexToAsciiBytesLendName, so it must already be set by the
   * lending constructor.
   */
  private FluentFuture<Void> writeLoanName(SBDBleDevice sbdBleDevice) {
    return sbdBleDevice.writeCharacteristic("power_tool", "loan_name", ByteUtils.hexToAsciiBytesLendName(mLoanName));
  }

  /**
   * The Void argument is ignored, and each attempt builds a new write future through
   * writeLoanName.
   */
  private ListenableFuture<Void> retryWriteLoanName(SBDBleDevice sbdBleDevice, Void connectedHelper) {
    return Util.retryingFutureTask(() -> writeLoanName(sbdBleDevice), 2, BleError.class);
  }

  private FluentFuture<Void> writeLoanStart(SBDBleDevice sbdBleDevice) {
    // Long.toHexString drops leading zeros, so mLoanStart = 500 (0x1F4) gives the three-digit
    // string "1f4" before getReversedHexString and hexToBytes run.
    return sbdBleDevice.writeCharacteristic("power_tool", "loan_start_time", ByteUtils.hexToBytes(ByteUtils.getReversedHexString(Long.toHexString(mLoanStart))));
  }

  private ListenableFuture<Void> retryWriteLoanStart(SBDBleDevice sbdBleDevice, Void loanNameResponse) {
    return Util.retryingFutureTask(() -> writeLoanStart(sbdBleDevice), 2, BleError.class);
  }


  /**
   * Passes the converted mLoanDuration and 4 to ByteUtils.formatByteArray and caches the result in
   * mTime, which writeLoanDuration sends. This stage must therefore run before
   * retryWriteLoanDuration, and its null return is ignored by the next stage.
   */
  private Object formatLoanDuration(Void loanStartResponse) {
    mTime = ByteUtils.formatByteArray(ByteUtils.toByteArray(mLoanDuration), (int) 4);
    return null;
  }

  private FluentFuture<Void> writeLoanDuration(SBDBleDevice sbdBleDevice) {
    return sbdBleDevice.writeCharacteristic("power_tool", "loan_duration", mTime);
  }

  private ListenableFuture<Void> retryWriteLoanDuration(SBDBleDevice sbdBleDevice, Object formatLoanDurationResponse) {
    return Util.retryingFutureTask(() -> writeLoanDuration(sbdBleDevice), 2, BleError.class);
  }

  /**
   * The service argument comes from BLEParameters.getPairingControlNew applied to
   * mDevice.getPti(); connectedHelper is unused.
   */
  private FluentFuture<Void> writePairingControl(SBDBleDevice sbdBleDevice, SBDDeviceCallbackHelper connectedHelper) {
    return sbdBleDevice
        .writeCharacteristic(BLEParameters.getPairingControlNew(mDevice.getPti()), "pairing_control_uuid", new byte[]{0x01});
  }

  /**
   * Sends mDevice.getPassword(), converted by ByteUtils.hexToAsciiBytes, to auth_password in the
   * "pair" service.
   */
  private FluentFuture<Void> writeAuthPassword(SBDBleDevice sbdBleDevice) {
    return sbdBleDevice
        .writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
  }

  private FluentFuture<Void> writeAuthPasswordOnce(SBDBleDevice sbdBleDevice) {
    return sbdBleDevice
        .writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
  }

  /**
   * v is the null from the 25 ms pause and is ignored; each retry re-enters writeAuthPassword to
   * get a new write future.
   */
  private ListenableFuture<Void> retryAuthPassword(SBDBleDevice sbdBleDevice, Object v) {
    return Util.retryingFutureTask(() -> writeAuthPassword(sbdBleDevice), 2, BleError.class);
  }

  private ListenableFuture<Void> retryAuthPasswordAgain(SBDBleDevice sbdBleDevice, Object v) {
    return Util.retryingFutureTask(() -> writeAuthPasswordOnce(sbdBleDevice), 2, BleError.class);
  }

  private ListenableFuture<Void> retryAuthPasswordWrite(SBDBleDevice sbdBleDevice, Object v) {
    return Util.retryingFutureTask(() -> writeAuthPasswordAgain(sbdBleDevice), 2, BleError.class);
  }


  private FluentFuture<Void> writeAuthPasswordAgain(SBDBleDevice sbdBleDevice) {
    return sbdBleDevice
        .writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(mDevice.getPassword()));
  }

  private FluentFuture<Void> writePairingControlForRead(SBDBleDevice sbdBleDevice, SBDDeviceCallbackHelper connectedHelper) {
    return sbdBleDevice
        .writeCharacteristic(BLEParameters.getPairingControlNew(mDevice.getPti()), "pairing_control_uuid", new byte[]{0x01});
  }

  private FluentFuture<Void> writePairingControlForReclaim(SBDBleDevice sbdBleDevice, SBDDeviceCallbackHelper connectedHelper) {
    return sbdBleDevice
        .writeCharacteristic(BLEParameters.getPairingControlNew(mDevice.getPti()), "pairing_control_uuid", new byte[]{0x01});
  }


  /**
   * The argument is ignored; the device is disconnected before onFinish(true) is called on the
   * main thread.
   */
  private Object finishLent(SBDBleDevice sbdBleDevice, ListenableFuture toolDropThresholds) {
    sbdBleDevice.disconnect();
    onFinish(true);
    return null;
  }

  private Object finishReclaim(SBDBleDevice sbdBleDevice, Void toolDropThresholds) {
    sbdBleDevice.disconnect();
    onFinish(true);
    return null;
  }

  private Object finishLentInfo(SBDBleDevice sbdBleDevice, Object o) {
    sbdBleDevice.disconnect();
    onFinish(true);
    return null;
  }

  /**
   * Runs on the main thread for an exception from any stage of processLent, including the connect,
   * and still disconnects before onFinish(false).
   */
  private Object onLentFailed(SBDBleDevice sbdBleDevice, Exception e) {
    Log.e(TAG, "Failed to complete Lent BLE Operation", e);
    sbdBleDevice.disconnect();
    onFinish(false);
    return null;
  }

  private Object onReclaimFailed(SBDBleDevice sbdBleDevice, Exception e) {
    Log.e(TAG, "Failed to complete Reclaim BLE Operation", e);
    sbdBleDevice.disconnect();
    onFinish(false);
    return null;
  }

  private Object onReadLentInfoFailed(SBDBleDevice sbdBleDevice, Exception e) {
    Log.e(TAG, "Failed to complete Reclaim BLE Operation", e);
    sbdBleDevice.disconnect();
    onFinish(false);
    return null;
  }


  /**
   * Decodes the bytes with ByteUtils.convertByteArrayToUTF8String; the null return is ignored by
   * the next read.
   */
  private Object parseLoanName(byte[] bytes) {
    AndroidLog.d("**LENT_START", " data >> " + bytes);
    mLoanName = ByteUtils.convertByteArrayToUTF8String(bytes);
    AndroidLog.d("**LENT_NAME", " >> " + mLoanName);
    return null;
  }

  private Object parseLoanStart(byte[] bytes) {
    // Copies the bytes into a zero-filled little-endian buffer and reads a signed int, so {0x10,
    // 0x0E, 0x00, 0x00} gives 0x0E10 = 3600. Fewer than 4 bytes leave the high bytes zero, and
    // more than 4 throw BufferOverflowException, which sends the chain to onReadLentInfoFailed.
    mLoanStart = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(bytes).getInt(0);
    AndroidLog.d("**LENT_START", " >> " + mLoanName);
    return null;
  }

  private Object parseLoanDuration(byte[] bytes) {
    // Uses the same little-endian decode as parseLoanStart.
    mLoanDuration = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(bytes).getInt(0);
    AndroidLog.d("*LENT_DURATION", " >> " + mLoanName);
    return null;
  }
}
