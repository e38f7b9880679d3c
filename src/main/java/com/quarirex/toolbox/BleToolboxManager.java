/*
 * Ties one BleToolbox's lifetime to app foreground and background changes reported through
 * Foreground. Becoming foreground starts the device manager, the drivers from DriverInitializer
 * and a new toolbox. Becoming background schedules a timer that shuts them down after
 * TIMER_BACKGROUND_DELAY unless the app returns first; while background mode is enabled, the timer
 * only marks the shutdown as deferred until disableBackgroundMode. startedUp keeps startup and
 * shutdown from running twice in a row, and every state-changing method, including the timer task,
 * holds the manager's lock.
 */
package com.quarirex.toolbox;

import android.content.Context;
import android.util.Log;

import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class BleToolboxManager<T extends BaseToolboxCustomAttrs> implements Foreground.Listener {
  public static final String TAG = "BleToolboxManager";
  public volatile boolean backgroundModeEnabled = false;
  public volatile boolean backgroundShouldShutDown = false;
  public final String deviceJSONPath;
  public final boolean externalScanMode;
  public Context context;
  public BleToolbox<T> toolbox = null;
  public final DriverInitializer driverInitializer;
  public final AtomicBoolean backgroundTimerRunning = new AtomicBoolean(false);
  public Timer backgroundTimer = new Timer(false);
  /**
   * Milliseconds, as Timer.schedule expects: ten seconds in background before shutdown.
   */
  public static final long TIMER_BACKGROUND_DELAY = 10_000;
  /**
   * Filled by startup with putAll and never cleared, so after a restart any keys returned again
   * replace their earlier drivers.
   */
  public HashMap<DeviceDefinition, BleToolboxDriver<? extends T>> drivers = new HashMap<>();
  public final AtomicBoolean startedUp = new AtomicBoolean(false);
  public final BleToolboxDatabaseDriver<T> databaseDriver;

  public BleToolboxManager(String deviceJSONPath, Context context, DriverInitializer driverInitializer) {
    this.context = context;
    this.deviceJSONPath = deviceJSONPath;
    this.driverInitializer = driverInitializer;
    this.databaseDriver = null;
    this.externalScanMode = false;
    // Only registers for callbacks; nothing starts until onBecameForeground or an explicit startup
    // call.
    Foreground.getInstance().addListener(this);
  }

  public BleToolboxManager(String deviceJSONPath, Context context, DriverInitializer driverInitializer, BleToolboxDatabaseDriver<T> driver, boolean externalScanMode) {
    this.context = context;
    this.deviceJSONPath = deviceJSONPath;
    this.driverInitializer = driverInitializer;
    this.databaseDriver = driver;
    this.externalScanMode = externalScanMode;
    Foreground.getInstance().addListener(this);
  }

  /**
   * Disable the background mode feature; if a background shutdown was deferred
   * while background mode was enabled, shut down now
   */
  public synchronized void disableBackgroundMode() {
    backgroundModeEnabled = false;
    // A deferred shutdown only happens if the toolbox is still running; the flag is then cleared
    // either way.
    if (startedUp.get() && backgroundShouldShutDown) {
      shutdown();
    }
    backgroundShouldShutDown = false;
  }

  /**
   * Enable background mode, which keeps the toolbox running after the background
   * delay has passed until background mode is disabled again
   */
  public synchronized void enableBackgroundMode() {
    if (!startedUp.get()) {
      throw new RuntimeException("Was not started up when background mode was requested");
    }
    backgroundModeEnabled = true;
    backgroundShouldShutDown = false;
  }

  public synchronized BleToolbox<T> getInstance(){
    return toolbox;
  }


  @Override
  public synchronized void onBecameBackground() {
    Log.d(TAG, "became background");
    // compareAndSet keeps at most one pending timer when background is reported repeatedly.
    if (backgroundTimerRunning.compareAndSet(false, true)) {
      backgroundTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          synchronized (BleToolboxManager.this) {
            // Re-checked under the lock: if onBecameForeground ran while this task waited, it
            // cleared the flag and the task does nothing.
            if (backgroundTimerRunning.get()) {
              backgroundTimerRunning.set(false);
              if (backgroundModeEnabled) {
                backgroundShouldShutDown = true;
              } else {
                shutdown();
              }
            }
          }
        }
      }, TIMER_BACKGROUND_DELAY);
    }
  }

  @Override
  public synchronized void onBecameForeground() {
    Log.d(TAG, "became foreground");
    backgroundShouldShutDown = false;
    if (backgroundTimerRunning.get()) {
      // A cancelled Timer cannot schedule again, so a fresh one replaces it for the next
      // background event.
      backgroundTimer.cancel();
      backgroundTimer.purge();
      backgroundTimer = new Timer(false);
      backgroundTimerRunning.set(false);
    } else {
      // No pending timer means the toolbox was shut down or never started; if it is still running,
      // as after a deferred shutdown, startup returns at once.
      startup();
    }
  }

  public synchronized void shutdown() {
    // The atomic flip makes repeated shutdown calls return early without touching toolbox.
    if (!startedUp.compareAndSet(true, false)) {
      return;
    }
    Log.i(TAG, "SHUTTING DOWN");
    toolbox.shutdown();
    toolbox = null;
  }

  public synchronized void startup() {
    if (!startedUp.compareAndSet(false, true)) {
      return;
    }
    Log.i(TAG, "STARTING UP");
    try {
      SBDDeviceManager.getInstance().startUp(context, false, deviceJSONPath);
      drivers.putAll((java.util.Map) driverInitializer.initializeDrivers(SBDDeviceManager.getInstance()));
    } catch (IOException | JSONException e) {
      // Reset so a later startup call can retry after the failure.
      startedUp.set(false);
      throw new RuntimeException("Failed to start up", e);
    }
    if (databaseDriver != null) {
      toolbox = new BleToolbox<>(drivers, databaseDriver, externalScanMode);
    } else {
      toolbox = new BleToolbox<>(drivers);
    }
    toolbox.startup(SBDDeviceManager.getInstance(), context);
  }

  public interface DriverInitializer {
    HashMap<DeviceDefinition, BleToolboxDriver> initializeDrivers(SBDDeviceManager manager);
  }
}
