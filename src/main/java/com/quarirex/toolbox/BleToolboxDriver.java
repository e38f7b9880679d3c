package com.quarirex.toolbox;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.dfu.SbdDfuService;

import java.util.Map;

/**
 * Driver for one device type. T is the custom attribute type, whose class and new instances come
 * from getAttrsClass and createAttrsInstance.
 */
public interface BleToolboxDriver<T> {
  Class<T> getAttrsClass();
  T createAttrsInstance();
  boolean advertisementReceived(UserDevice<T> device, ScanResult result, BleToolbox toolbox);
  /**
   * Gets both the stored UserDevice and the live SBDBleDevice, so it can prepare the device before
   * the connection is made.
   */
  void preConnect(Context context, UserDevice<T> device, SBDBleDevice bleDevice, BleToolbox toolbox);

  /**
   * The wildcard result leaves the future's value unspecified; only its completion carries meaning
   * here.
   */
  FluentFuture<?> connected(UserDevice<T> device, SBDBleDevice bleDevice,
                            BleToolbox toolbox);

  void disconnected(UserDevice<T> device, BleToolbox toolbox);

  /**
   * Get the current firmware versions
   * @param device the device to get the firmware version for
   * @return a future on the versions
   */
  FluentFuture<Map<Firmware.FirmwareFile.FIRMWARE_TYPE, Firmware.FirmwareFile.Version>> getFirmwareVersions(UserDevice device);

  /**
   * Enter nordic mode on device
   * @param device the device to upload firmware to
   * @return a future that returns when the device has entered
   */
  FluentFuture<Void> enterNordicDFUMode(UserDevice device);

  /**
   * Register a firmware into update process
   * @param device the device to upload to
   * @param downloadedFile the firmware file
   * @param listener for updates on dfu
   * @return a future that returns when the update is complete
   */
  FluentFuture<Void> doFirmwareUpdate(UserDevice device, Firmware.FirmwareFile downloadedFile, SbdDfuService.SBDDfuProgressListener listener);
}
