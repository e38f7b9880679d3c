package com.telsatix.ble.operation;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class DecommissionOperationLcBlem$onStart$3<T, R> implements AsyncFunction<Object, Object> {
   public static final DecommissionOperationLcBlem$onStart$3 INSTANCE = new DecommissionOperationLcBlem$onStart$3<>();

   @Override
   public final ListenableFuture<Object> apply(Object it) throws InterruptedException {
      // Fixed one-second pause between the bond check and the password write. It blocks the
      // executor thread.
      Thread.sleep(1000L);
      return Futures.immediateFuture(null);
   }
}
