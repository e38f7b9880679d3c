/*
 * Filters the system broadcasts down to adapter state changes and forwards only the final on and
 * off states to the one listener its owner sets.
 */
package com.telsatix.toolconnect.ble.model.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when Bluetooth is switched on or off.
 */
public class BluetoothSettingReceiver extends BroadcastReceiver {

    public interface BluetoothStateListener {
        void onBluetoothEnabled();

        void onBluetoothDisabled();
    }

    public BluetoothStateListener bluetoothStateListener;

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        this.bluetoothStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once into a local variable, so the null check and the call below use the same
        // listener even if the field is replaced meanwhile.
        BluetoothStateListener listener = bluetoothStateListener;
        if (listener == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // The turning-on and turning-off states, and a missing extra (read as ERROR), reach
        // neither callback.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBluetoothEnabled();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothDisabled();
        }
    }
}
