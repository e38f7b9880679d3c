package com.telsatix.ble.operation;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;

/**
 * Passes the bond state from the previous stage, together with the device, to
 * CommissionOperationLcBlem.Companion.isDeviceBonded. Its future decides whether the chain
 * continues.
 */
public final class DecommissionOperationLcBlem$onStart$2<T, R> implements AsyncFunction<Boolean, Object> {
   public final SBDBleDevice device;

   @Override
   public final ListenableFuture<Object> apply(Boolean isBonded) {
      return CommissionOperationLcBlem.Companion.isDeviceBonded(isBonded, device);
   }

   public DecommissionOperationLcBlem$onStart$2(SBDBleDevice device) {
 this.device = device;
   }
}
