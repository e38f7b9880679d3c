package com.quarirex.blelib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.common.util.concurrent.SettableFuture;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Gives each queued BleTask exclusive use of the adapter, one at a time, on a single handler
 * thread.
 */
public class SBDBleManager {

    public static final String TAG = "SBDBleManager";

    public BluetoothAdapter mBluetoothAdapter;
    public ArrayBlockingQueue<BleTask> mTaskQueue;
    public boolean consumingTasks = false;

    public Handler mHandler;
    public HandlerThread mHandlerThread;


    /**
     * Enqueues a task. Returns true if the task is enqueued properly.
     */
    public boolean enqueueTask(BleTask scanTask) {
        // Never blocks. Returns false once 25 tasks are waiting. Throws before startTaskQueue or
        // after stopTaskQueue, when there is no queue.
        return mTaskQueue.offer(scanTask);
    }

    public boolean checkHasBLESupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean checkIsBLEEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    public WeakReference<BluetoothAdapter> getBluetoothAdapter() {
        // A new reference on every call. Holders must check get() for null.
        return new WeakReference<>(mBluetoothAdapter);
    }



    /**
     * This is a *really* simple manager for ensuring access into the bluetooth
     * radar is *exclusive*.
     *
     * This cannot "batch" requests, and runs on a single thread designed to consume queued tasks
     * one at a time, waiting for each task's future to finish before taking the next one.
     * A deferred task is only run if:
     *   1. every other task still enqueued is deferred to the same time or later
     *   2. its deferred start time has been reached (otherwise the thread sleeps until then).
     *
     * @param adapter the adapter to use for management this is connected to
     *
     */
    public void startTaskQueue(BluetoothAdapter adapter) {
        mHandlerThread = new HandlerThread("Ble Handler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Holds at most 25 waiting tasks, not counting the one running.
        mTaskQueue = new ArrayBlockingQueue<>(25);
        consumingTasks = true;
        mBluetoothAdapter = adapter;

        // This loop occupies the handler's looper until consumingTasks is cleared, so nothing else
        // posted to mHandler runs meanwhile.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                while (consumingTasks) {
                    try {
                        // Local copy, since stopTaskQueue nulls the field.
                        final ArrayBlockingQueue<BleTask> scanQueue = mTaskQueue;
                        if (null == scanQueue) return;
                        BleTask task = scanQueue.take();
                        SettableFuture<?> future = null;
                        try {
                            // if task is deferred, make sure we can run it now
                            if (task.deferredStartTime != null && task.deferredStartTime.startTime > 0) {
                                // For example, startTime = now + 500 sleeps 500 ms once the task
                                // is allowed to run.
                                long wait = task.deferredStartTime.startTime - (new Date().getTime());
                                if (!deferTask(task)) {
                                    // cant run deferred tasks if there's a task in the queue
                                    // that must run before this one so push this back on the queue,
                                    // or run it now if the queue has no room left for it
                                    if (scanQueue.offer(task)) {
                                        continue;
                                    }
                                }

                                if (wait > 0) {
                                    // sleep remaining wait time
                                    Thread.sleep(wait);
                                }
                            }

                            // Read before _start() so the wait below is on this task's own future.
                            future = task._getSettableFuture();
                            task._start();
                            if (null  != future) {
                               // Blocks the queue thread until the task succeeds, fails, is
                               // stopped or times out. This is what keeps tasks from overlapping.
                               future.get();
                            }
                        } catch (ExecutionException | CancellationException e) {
                            if (null != future && !future.isCancelled()) {
                                Log.e(TAG, "Future timer task exception ", e);
                            }
                        }
                    } catch (InterruptedException e) {
                        Log.w(TAG, "interrupted", e);
                    }
                }
            }
        });
    }

    /**
     * True only if every waiting task is deferred to the same time or later. Any task without a
     * deferred time takes precedence. For example, this task at 2000 and another at 1500 gives
     * false.
     */
    private boolean deferTask(BleTask task) {
        final ArrayBlockingQueue<BleTask> scanQueue = mTaskQueue;
        // With no queue left there is nothing to wait behind.
        if (null == scanQueue) return true;

        for (BleTask otherTasks : scanQueue) {
            if (otherTasks.deferredStartTime == null || otherTasks.deferredStartTime.startTime < task.deferredStartTime.startTime) {
                return false;
            }
        }

        return true;
    }

    public void stopTaskQueue() {
        if (null != mHandlerThread) {
            // Cleared before the interrupt so the woken loop exits instead of taking another task.
            consumingTasks = false;
            mHandlerThread.interrupt();
            // Waiting tasks are dropped without being started.
            mTaskQueue.clear();
            mHandlerThread.quitSafely();
        }

        mHandler = null;
        mHandlerThread = null;
        mBluetoothAdapter = null;
        mTaskQueue = null;
    }

}
