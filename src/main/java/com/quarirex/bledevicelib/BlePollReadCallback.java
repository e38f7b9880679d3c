package com.quarirex.bledevicelib;

/**
 * Receives each value read while a characteristic is polled.
 */
public interface BlePollReadCallback {
    void onRead(byte[] value);
}
