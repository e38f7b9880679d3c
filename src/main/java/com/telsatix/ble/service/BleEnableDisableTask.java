/*
 * Power-cycles the default Bluetooth adapter on a background thread and then asks
 * BluetoothLeService to connect to the stored address. The adapter is disabled, three seconds
 * pass, it is enabled, and three more seconds pass, so connect runs at least six seconds after
 * start. An interrupted sleep only prints its stack trace and the sequence carries on.
 */
package com.telsatix.ble.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;

import com.telsatix.ble.log.AndroidLog;

public class BleEnableDisableTask extends AsyncTask<Void, Void, Void> {

    public final String TAG = "BleEnableDisableTask";
    public BluetoothGatt gatt;
    public BluetoothLeService mLocalServiceRef;
    public String address;

    public BleEnableDisableTask(BluetoothLeService serviceRef, BluetoothGatt gatt, String address) {
        this.gatt = gatt;
        this.mLocalServiceRef = serviceRef;
        this.address = address;
    }

    @Override
    public Void doInBackground(Void... params) {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        ba.disable();
        AndroidLog.d(TAG, "Disable  DONE. ");
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ba.enable();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        AndroidLog.d(TAG, "Enable DONE. ");
        // Called from the background thread after the second pause, not from onPostExecute.
        mLocalServiceRef.connect(address);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
    }
}
