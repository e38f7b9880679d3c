package com.telsatix.ble.operation;

import android.util.Log;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;

public final class DecommissionOperationLcBlem$onStart$5<T, R> implements AsyncFunction<Void, Void> {
   public final SBDBleDevice device;
   public final DecommissionOperationLcBlem blem;

   @Override
   public final FluentFuture<Void> apply(Void it) throws InterruptedException {
      // Logs the commission reset before a one-second pause on the executor thread, which follows
      // the password write.
      Log.d(blem.TAG, "trying to write BLE_LIB_COMMISSION_UUID to 0");
      Thread.sleep(1000);
      // Same retry wrapper as the password write. A final failure here skips the bond(true) step
      // and reaches catching.
      return Util.retryingFutureTask(new DecommissionOperationLcBlem$onStart$5$1(this), 2, BleError.class);
   }

   public DecommissionOperationLcBlem$onStart$5(DecommissionOperationLcBlem blem, SBDBleDevice device) {
    this.blem = blem;
     this.device = device;
   }
}
