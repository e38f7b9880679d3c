/*
 * Scan task that never touches Bluetooth: the parent is built with null arguments, start() only
 * records that it ran, stop() completes the future with null and setFailed() fails it with the
 * given error. The stored raw scan callback is exposed so callers can feed it results directly.
 */
package com.quarirex.blelib.tasks;

import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.blelib.BleError.BleError;

public class FakeBleScanTask extends BleScanTask {

    public boolean started = false;
    public SBDDeviceManager.RawScanCallback mScanCallback;

    public FakeBleScanTask(SBDDeviceManager.RawScanCallback scanCallback) {
        super(null, null, null);
        mScanCallback = scanCallback;
    }

    public SBDDeviceManager.RawScanCallback getScanCallback() {
        return mScanCallback;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void setFailed(BleError e) {
        _getSettableFuture().setException(e);
    }

    @Override
    public boolean start() {
        started = true;
        return true;
    }

    @Override
    public void stop() {
        _getSettableFuture().set(null);
    }

    @Override
    public String getName() {
        return "FAKE BLE scan";
    }
}
