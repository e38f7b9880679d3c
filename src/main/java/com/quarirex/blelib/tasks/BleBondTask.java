/*
 * Bonds or unbonds one device as a queued task whose future completes with null or an error. start
 * registers a receiver for bond-state broadcasts before it calls createBond or removeBond, so no
 * transition is missed. The receiver settles the future from the pair of new and previous state
 * and then unregisters itself. Cases that settle at once (already unbonded, already bonded or
 * bonding, reflection failure) complete the future and unregister straight away. stop and timedOut
 * also unregister, and tolerate a receiver that is already gone.
 */
package com.quarirex.blelib.tasks;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quarirex.blelib.BleError.BleConnectError;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleTask;

import java.lang.reflect.InvocationTargetException;

/**
 * Bond / unbond a BLE device
 */

public class BleBondTask extends BleTask<Void> {
    public final boolean unBond;
    public Context context;
    public static final String TAG = "BLEConnectTask";
    public BluetoothDevice device;
    /**
     * Broadcasts for other devices are ignored. BONDING to BONDED is success. BONDING to NONE is
     * success only when unbonding and failure otherwise. BONDED to NONE counts only when
     * unbonding. Any other transition leaves the receiver registered and the future pending.
     */
    public final BroadcastReceiver pairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (d.equals(device)) {
                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothDevice.ERROR);
                    final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                            BluetoothDevice.ERROR);
                    if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                        _getSettableFuture().set(null); // paired
                        // Unregisters through the Context handed to onReceive, so this still works
                        // after stop has cleared the context field.
                        context.unregisterReceiver(this);
                    } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                        if (unBond) {
                            _getSettableFuture().set(null);
                            context.unregisterReceiver(this);
                        } else {
                            _getSettableFuture().setException(new BleConnectError("Failed to bond"));
                            context.unregisterReceiver(this);
                        }

                    } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED && unBond) {
                        _getSettableFuture().set(null); // unpaired
                        context.unregisterReceiver(this);
                    }
                }
            }
        }
    };

    public BleBondTask(BluetoothDevice device, Context context, boolean unBond) {
        this.device = device;
        this.context = context;
        this.unBond = unBond;
    }

    @Override
    public String getDescription() {
        if (device != null) {
            return "BLE Bond to " + device.getName() + " - " + device.getAddress();
        }
        return null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean start() {
        if (device != null && context != null) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            context.registerReceiver(pairReceiver, filter);

            boolean status;
            // Three cases: not bonded and bonding requested, unbond requested, or the device is
            // already bonded or bonding while a bond was requested.
            if (device.getBondState() == BluetoothDevice.BOND_NONE && !unBond) {
                status = device.createBond();
            } else if (unBond) {
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    _getSettableFuture().set(null);
                    unregisterPairReceiver();
                    status = true;
                } else {
                    try {
                        // removeBond is not part of the public BluetoothDevice API, so it is
                        // looked up and invoked by reflection, and its result is unboxed from
                        // Boolean.
                        status = (Boolean) device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        _getSettableFuture().setException(new BleError("Couldn't remove bond", e));
                        unregisterPairReceiver();
                        // Reports the task as started even though it failed; the caller finds the
                        // error in the already-failed future.
                        status = true;
                    }
                }
            } else {
                // Already bonded or bonding
                _getSettableFuture().set(null);
                unregisterPairReceiver();
                status = true;
            }
            // When createBond or removeBond returns false, no broadcast will follow, so the
            // receiver is removed and the task reports that it did not start.
            if (!status) {
                unregisterPairReceiver();
            }
            return status;
        }
        return false;
    }

    @Override
    public synchronized void stop() {
        unregisterPairReceiver();
        // After the context is cleared, later unregisterPairReceiver calls do nothing.
        device = null;
        context = null;
    }

    private void unregisterPairReceiver() {
        if (context != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, which happens when the receiver has already removed itself.
                context.unregisterReceiver(pairReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver was already unregistered
            }
        }
    }

    @Override
    public synchronized void timedOut() {
        _getSettableFuture().setException(new BleConnectError("Connect timed out!"));
        unregisterPairReceiver();
    }

    @Override
    public String getName() {
        return "BLE Bond";
    }

    @Override
    public int getTimeout() {
        // Six seconds, in milliseconds.
        return 6000;
    }
}
