package com.quarirex.toolbox;

import android.content.Context;

import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.database.DeviceAttrDeserializationStrategy;

import java.util.Map;

/**
 * class to manage the loading of devices
 */
public interface BleToolboxDatabaseDriver<T extends BaseToolboxCustomAttrs> {
  /**
   * Start up database driver
   * @param context context used by the driver
   * @param initializer device initializer
   * @return future of mapping of ble address to device
   */
  FluentFuture<Map<String, UserDevice<T>>> startUp(Context context, DeviceAttrDeserializationStrategy deserializationStrategy, BleToolbox.UserDeviceInitializer initializer);
  /**
   * Returns the same future that startUp produced, mapping BLE address to device.
   */
  FluentFuture<Map<String, UserDevice<T>>> getDevices();
  FluentFuture<Void> addDevice(UserDevice<T> device);
  FluentFuture<Void> updateDevice(UserDevice<T> device);
  FluentFuture<Void> deleteDevice(UserDevice<T> device);
  /**
   * Releases the driver's resources; startUp must run again before the driver is used.
   */
  void destroy();
}
