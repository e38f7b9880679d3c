package com.telsatix.ble.operation;

import android.util.Log;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;

public final class DecommissionOperationLcBlem$onStart$4<T, R> implements AsyncFunction<Object, Void> {
   public final SBDBleDevice device;
   public final DecommissionOperationLcBlem blem;

   @Override
   public final FluentFuture<Void> apply(Object it) throws InterruptedException {
      Log.d(blem.TAG, "trying to write BLE_LIB_AUTH_UUID");
      // One-second pause on the executor thread before the password write. An interrupt fails the
      // chain and ends in catching.
      Thread.sleep(1000);
      // The write is wrapped in Util.retryingFutureTask with 2 and BleError.class. If it never
      // succeeds, the returned future fails and the commission reset is skipped.
      return Util.retryingFutureTask(new DecommissionOperationLcBlem$onStart$4$1(this), 2, BleError.class);
   }

   public DecommissionOperationLcBlem$onStart$4(DecommissionOperationLcBlem blem, SBDBleDevice device) {
   this.blem = blem;
     this.device = device;
   }
}
