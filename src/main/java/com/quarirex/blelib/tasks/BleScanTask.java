/*
 * Runs a low-latency BLE scan that delivers results straight to the supplied ScanCallback. The
 * task's future carries no results; it stays pending while the scan runs and completes only
 * through stop (with null) or setFailed (with an error). The adapter is held weakly, so start
 * fails if the adapter has been collected or has no LE scanner.
 */
package com.quarirex.blelib.tasks;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class BleScanTask extends BleTask<Void>  {
    /**
     * Held weakly so the task does not keep the adapter alive; every use checks for null.
     */
    public final WeakReference<BluetoothAdapter> adapter;
    public BluetoothLeScanner bluetoothLeScanner;
    public ScanCallback mScanCallback;
    public List<ScanFilter> filters;

    public BleScanTask(WeakReference<BluetoothAdapter> adapter, ScanCallback mScanCallback, List<ScanFilter> filters) {
        this.adapter = adapter;
        this.mScanCallback = mScanCallback;
        this.filters = filters;
    }

    /**
     * Fails the future with an error reported from outside the task.
     */
    public void setFailed(BleError error) {
        _getSettableFuture().setException(error);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean start() {
        BluetoothAdapter btAdapter = adapter.get();
        if (btAdapter == null) {
            return false;
        }
        bluetoothLeScanner = btAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            return false;
        }

        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0);
        // setMatchMode only exists from API level 23.
        if (Build.VERSION.SDK_INT >= 23) {
            settingsBuilder = settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }
        ScanSettings settings = settingsBuilder.build();

        bluetoothLeScanner.startScan(filters, settings, mScanCallback);
        // The scan keeps running after this returns; the future completes only when stop or
        // setFailed is called.
        return true;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void stop() {
        // Does nothing once the future is done or cancelled. The scan is stopped only while the
        // adapter exists and is enabled; the future is completed with null either way.
        if (!getFuture().isCancelled() && !getFuture().isDone()) {
            BluetoothAdapter btAdapter = adapter.get();
            if (btAdapter != null && btAdapter.isEnabled()) {
                if (bluetoothLeScanner != null) {
                    // stopScan is called only while the adapter reports STATE_ON; the scanner
                    // reference is cleared either way.
                    if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        bluetoothLeScanner.stopScan(mScanCallback);
                    }
                    bluetoothLeScanner = null;
                }
                // The callback reference is cleared only when the adapter was present and enabled.
                mScanCallback = null;
            }
            _getSettableFuture().set(null);
        }
    }

    @Override
    public String getName() {
        return "BLE scan";
    }
}
