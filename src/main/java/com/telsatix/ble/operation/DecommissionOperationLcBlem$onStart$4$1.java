package com.telsatix.ble.operation;

import com.telsatix.ble.util.ByteUtils;
import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.Util;

public final class DecommissionOperationLcBlem$onStart$4$1<T> implements Util.RetryingFutureTaskTask<Void> {
   public final DecommissionOperationLcBlem$onStart$4 outer;

   @Override
   public final FluentFuture<Void> doStuff() {
    // The device to unpair's stored password goes through hexToAsciiBytes and is written to
    // pair/auth_password. The password is read each time this runs.
    return this.outer.device.writeCharacteristic("pair", "auth_password", ByteUtils.hexToAsciiBytes(this.outer.blem.getDeviceToUnpair().getPassword()));
   }

   public DecommissionOperationLcBlem$onStart$4$1(DecommissionOperationLcBlem$onStart$4 outer) {
    this.outer = outer;
   }
}
