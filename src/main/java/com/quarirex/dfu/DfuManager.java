/*
 * Runs a firmware update in a separate service and tracks it through static state shared by every
 * caller. startDfu() sets the in-progress flag, starts and binds the service, and on connection
 * hands it the toolbox, device address and firmware list, registers a listener that clears the
 * flag on done or error, then unbinds. Progress, done and error arrive as broadcasts to one shared
 * receiver, which is registered when the first listener is added and unregistered and discarded
 * when removal leaves it with none.
 */
package com.quarirex.dfu;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.quarirex.toolbox.BleToolboxManager;
import com.quarirex.toolbox.Firmware;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BroadcastManager;

public class DfuManager {
    /**
     * Cleared in this class only by the listener that startDfu() registers, on done or error;
     * while it is set, further startDfu() calls return at once.
     */
    public static boolean dfuInProgress = false;
    public static ServiceConnection serviceConnection;

    /**
     * Created lazily and null whenever no listener is registered; register and unregister touch it
     * under the class lock.
     */
    public static SBDDfuProgressReceiver mProgressBroadcastReceiver = null;

    public static void disconnectListener(Context context) {
        if (serviceConnection != null)
            context.unbindService(serviceConnection);
    }

    public static boolean isDfuInProgress() {
        return dfuInProgress;
    }

    public static synchronized void registerProgressListener(final Context context, final SBDDfuServiceProgressListener listener) {
        if (mProgressBroadcastReceiver == null) {
            mProgressBroadcastReceiver = new SBDDfuProgressReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.quarirex.broadcast.BROADCAST_PROGRESS");
            filter.addAction("com.quarirex.broadcast.BROADCAST_DONE");
            filter.addAction("com.quarirex.broadcast.BROADCAST_ERROR");

            BroadcastManager.getInstance(context).registerReceiver(mProgressBroadcastReceiver, filter);
        }
        mProgressBroadcastReceiver.addProgressListener(listener);
    }

    public static void startDfu(Context context, BleToolboxManager toolbox, String deviceAddress, List<Firmware> firmwareVersions) {
        if (dfuInProgress) {
            //already in progress
            return;
        }
        dfuInProgress = true;
        Intent intent = new Intent(context, SbdDfuService.class);
        // From Android O a background app must use startForegroundService, after which the service
        // is expected to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast requires the bound service to return its SbdDfuServiceBinder.
                SbdDfuService.SbdDfuServiceBinder binder = (SbdDfuService.SbdDfuServiceBinder) service;
                binder.start(toolbox, deviceAddress, firmwareVersions);

                // Progress is ignored; done and error both end the update by clearing the flag and
                // removing this listener, which unregisters the receiver if no other listener
                // remains.
                DfuManager.registerProgressListener(context.getApplicationContext(), new SBDDfuServiceProgressListener() {
                    @Override
                    public void onDone() {
                        dfuInProgress = false;
                        DfuManager.unregisterProgressListener(context.getApplicationContext(), this);
                    }

                    @Override
                    public void onProgress(double percent) {

                    }

                    @Override
                    public void onError(String error) {
                        dfuInProgress = false;
                        DfuManager.unregisterProgressListener(context.getApplicationContext(), this);
                    }
                });

                // Unbinds once the work is handed over; the service was also started, so it keeps
                // running while unbound.
                disconnectListener(context);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_IMPORTANT lets the service be treated as important as this client while bound.
        context.bindService(intent, serviceConnection, Context.BIND_IMPORTANT);
    }

    public static synchronized void unregisterProgressListener(final Context context, SBDDfuServiceProgressListener listener) {
        // The receiver is unregistered only when removal leaves the list empty, and that emptiness
        // check runs even if the listener was not in the list.
        if (mProgressBroadcastReceiver != null && mProgressBroadcastReceiver.removeProgressListener(listener)) {
            // Unregister broadcast listener if no more listeners
            BroadcastManager.getInstance(context).unregisterReceiver(mProgressBroadcastReceiver);
            mProgressBroadcastReceiver = null;
        }
    }

    static final class SBDDfuProgressReceiver extends BroadcastReceiver {
        /**
         * A plain list, so a listener added twice is notified twice and needs two removals before
         * the receiver is unregistered.
         */
        public ArrayList<SBDDfuServiceProgressListener> listeners = new ArrayList<>();

        public SBDDfuProgressReceiver() { }

        public void addProgressListener(SBDDfuServiceProgressListener listener) {
            listeners.add(listener);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Iterate over a copy, listeners may unregister themselves while being notified
            Iterator it = new ArrayList<>(listeners).iterator();

            while(it.hasNext()) {
                SBDDfuServiceProgressListener listener = (SBDDfuServiceProgressListener) it.next();
                // The action is checked again for each listener; actions other than the three
                // registered ones reach no listener.
                switch (intent.getAction()) {
                    case "com.quarirex.broadcast.BROADCAST_PROGRESS":
                        // A broadcast without this extra reports 0.0.
                        Double progress = intent.getDoubleExtra("EXTRA_SBD_DFU_PROGRESS", 0.0);
                        listener.onProgress(progress);
                        break;
                    case "com.quarirex.broadcast.BROADCAST_DONE":
                        listener.onDone();
                        break;
                    case "com.quarirex.broadcast.BROADCAST_ERROR":
                        listener.onError(intent.getStringExtra("EXTRA_SBD_DFU_ERROR"));
                        break;
                }
            }
        }

        /**
         * Removes the listener
         *
         * @param listener Listener to be removed
         * @return True if no listeners remain, false otherwise
         */
        public boolean removeProgressListener(final SBDDfuServiceProgressListener listener) {
            listeners.remove(listener);
            return listeners.isEmpty();
        }

    }

    public interface SBDDfuServiceProgressListener {
        void onDone();

        void onProgress(double percent);

        void onError(String error);
    }
}
