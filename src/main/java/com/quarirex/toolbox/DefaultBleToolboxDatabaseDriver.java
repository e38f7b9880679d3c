/*
 * Keeps the toolbox's devices in an in-memory map keyed by BLE address and mirrors changes to the
 * store behind DataBaseController. startUp must run first: it starts a handler thread, loads every
 * stored device, runs each through the initializer and completes the future that getDevices
 * returns. Adds and deletes change the map and the store straight away. Updates are collected in a
 * set and written on the handler thread one second later, and delete and destroy write pending
 * updates first.
 */
package com.quarirex.toolbox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.database.DataBaseController;
import com.quarirex.bledevicelib.database.DeviceAttrDeserializationStrategy;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class DefaultBleToolboxDatabaseDriver<T extends BaseToolboxCustomAttrs> implements BleToolboxDatabaseDriver<T> {
  public FluentFuture<Map<String, UserDevice<T>>> bleToolboxInitComplete;
  public DataBaseController dataBaseController;
  public HashSet<UserDevice<T>> deviceUpdates;
  public Handler taskQueueHandler;
  public HandlerThread taskQueueHandlerThread;
  public boolean deviceUpdateQueued = false;

  private synchronized void beginDeviceUpdateTimer() {
    if (!deviceUpdateQueued) {
      // Each call posts a flush for one second later; devices collected before it runs are written
      // together, and later flushes find the set empty.
      taskQueueHandler.postDelayed(this::executeDeviceUpdates, 1_000);
    }
  }

  private synchronized void executeDeviceUpdates() {
    deviceUpdateQueued = false;
    // Null after destroy, so a flush called then writes nothing.
    if (deviceUpdates != null) {
      for (UserDevice<T> device : deviceUpdates) {
        dataBaseController.getMessageState().updateBleDevice(device);
      }
      deviceUpdates.clear();
    }
  }

  @Override
  public FluentFuture<Void> addDevice(UserDevice<T> device) {
    device.setInToolbox(true);
    try {
      // Blocks until stored devices have loaded; the map entry is added before the save, and the
      // id is set only when the save completes.
      getDevices().get().put(device.getBleAddress(), device);
    } catch (InterruptedException | ExecutionException e) {
      throw new RuntimeException(e);
    }
    return dataBaseController.getMessageState().saveBleDevice(device)
            .transform(id -> {
              device.setId(id.intValue());
              return null;
            }, AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public FluentFuture<Void> deleteDevice(UserDevice<T> device) {
    // Writes pending updates first, which empties the set, so a queued update cannot rewrite this
    // device after its deletion.
    executeDeviceUpdates();
    try {
      getDevices().get().remove(device.getBleAddress());
    } catch (InterruptedException | ExecutionException e) {
      throw new RuntimeException(e);
    }
    device.setInToolbox(false);
    // Uses the id that addDevice set once its save completed.
    return dataBaseController.getMessageState().deleteBleDevice(String.valueOf(device.getId()));
  }


  @Override
  public synchronized void destroy() {
    // Flushed before quit, since quitting the thread drops delayed messages still queued.
    executeDeviceUpdates();
    deviceUpdateQueued = false;
    taskQueueHandlerThread.quit();
    taskQueueHandlerThread = null;
    taskQueueHandler = null;
    deviceUpdates = null;
    dataBaseController = null;
  }

  @Override
  public FluentFuture<Map<String, UserDevice<T>>> getDevices() {
    return bleToolboxInitComplete;
  }

  @Override
  public synchronized FluentFuture<Map<String, UserDevice<T>>> startUp(Context context, DeviceAttrDeserializationStrategy deserializationStrategy, BleToolbox.UserDeviceInitializer initializer) {
    deviceUpdates = new HashSet<>();
    taskQueueHandlerThread = new HandlerThread("BleToolboxTaskQueue");
    taskQueueHandlerThread.start();
    taskQueueHandler = new Handler(taskQueueHandlerThread.getLooper());
    dataBaseController = new DataBaseController(context);
    ConcurrentHashMap<String, UserDevice<T>> devices = new ConcurrentHashMap<>();
    bleToolboxInitComplete = dataBaseController.getMessageState().<T>getAllUserDevices(deserializationStrategy)
            .transform(userDevices -> {
              for (UserDevice<T> device : userDevices) {
                initializer.initializeDevice(device);
                devices.put(device.getBleAddress(), device);
              }
              return devices;
            }, AsyncTask.THREAD_POOL_EXECUTOR);
    return bleToolboxInitComplete;
  }

  @Override
  public synchronized FluentFuture<Void> updateDevice(UserDevice<T> device) {
    // The set merges repeat updates of a device, as judged by UserDevice's equals, into one write;
    // the returned future is already complete before that write happens.
    deviceUpdates.add(device);
    beginDeviceUpdateTimer();
    return FluentFuture.from(Futures.<Void>immediateFuture(null));
  }
}
