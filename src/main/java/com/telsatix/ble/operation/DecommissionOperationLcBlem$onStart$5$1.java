package com.telsatix.ble.operation;

import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.Util;

public final class DecommissionOperationLcBlem$onStart$5$1<T> implements Util.RetryingFutureTaskTask<Void> {
   public final DecommissionOperationLcBlem$onStart$5 outer;

   @Override
   public final FluentFuture<Void> doStuff() {
      // Writes the single byte 0 to pair/commission_uuid. This is reached only after the password
      // write has succeeded.
      return this.outer.device.writeCharacteristic("pair", "commission_uuid", new byte[]{(byte) 0});
   }

   public DecommissionOperationLcBlem$onStart$5$1(DecommissionOperationLcBlem$onStart$5 outer) {
      this.outer = outer;
   }
}
