/*
 * Wraps one asynchronous BLE operation in a SettableFuture that the subclass completes. _start
 * stamps the start time and calls start(). A false return or an exception fails the future with
 * BleCancelledException. A positive getTimeout() arms a Timer that fails the future later and
 * calls timedOut(). A callback added in the constructor logs success or failure with the elapsed
 * time, but only for tasks that were started.
 */
package com.quarirex.blelib;

import android.util.Log;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BleTask<T> {

    public static class DeferredStartTime {
        /**
         * Shared holder, so several tasks can point at one start time; the queue consumer treats 0
         * or less as not deferred.
         */
        public long startTime = 0;
    }

    public final static String TAG = "BleTask";
    /**
     * Stays -1 until _start runs; the logging callbacks return early while it is negative, so a
     * task stopped before starting logs nothing.
     */
    public long startTime = -1;
    public final SettableFuture<T> future;

    public DeferredStartTime deferredStartTime;

    public BleTask() {
        future = SettableFuture.create();
        // Runs on the direct executor, that is, on whichever thread completes the future.
        future.addCallback(new FutureCallback<T>() {
            @Override
            public void onFailure(Throwable throwable) {
                if (startTime < 0) return;

                long elapsed = System.currentTimeMillis() - startTime;
                String elapsedTime = elapsed + "ms";
                Log.w(TAG, String.format("%s finished unsuccessfully after %s.\n\t%s\n\t%s",
                        getName(),
                        elapsedTime,
                        getDescription() != null ? getDescription() : "",
                        throwable
                ));
            }

            @Override
            public void onSuccess(T t) {
                if (startTime < 0) return;

                long elapsed = System.currentTimeMillis() - startTime;
                String elapsedTime = elapsed + "ms";
                Log.i(TAG, String.format("%s finished successfully after %s.\n\t%s",
                        getName(),
                        elapsedTime,
                        getDescription() != null ? getDescription() : ""
                ));
            }
        }, Constants.directExecutor);
        deferredStartTime = null;
    }

    public SettableFuture<T> _getSettableFuture() {
        return future;
    }

    public void _start() {
        boolean started = false;
        // Stamped before start() so the logged elapsed time includes start() itself.
        startTime = System.currentTimeMillis();
        try {
            started = start();
        } catch (Exception err) {
            Log.e(TAG, String.format("%s started unsuccessfully.\n%s",
                    getName(),
                    getDescription() != null ? getDescription() : ""
            ), err);
            started = false;
        }

        if (!started) {
            // If start() already completed the future, this setException returns false and the
            // earlier result stands.
            future.setException(new com.quarirex.blelib.BleError.BleCancelledException("Operation was not started!"));
            return;
        } else {
            Log.i(TAG, String.format("%s started.\n%s",
                    getName(),
                    getDescription() != null ? getDescription() : ""));

            // The default timeout of -1, or 0, arms no timer.
            if (getTimeout() > 0) {
                // Each timed task gets its own Timer thread, cancelled after its single run or as
                // soon as the future completes.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!future.isDone()) {
                            // setException returns true only when this call completed the future,
                            // so timedOut() runs only if the timeout beat every other completion.
                            if (future.setException(new com.quarirex.blelib.BleError.BleCancelledException("Timed out after " + getTimeout() + "ms"))) {
                                timedOut();
                            }
                        }
                        timer.cancel();
                    }
                }, getTimeout());
                // If the future is already done, the listener runs at once and cancels the timer
                // immediately.
                future.addListener(timer::cancel, Constants.directExecutor);
            }
        }
    }

    public abstract String getName();

    public String getDescription() {
        return null;
    }

    public int getTimeout() {
        return -1;
    }

    /**
     * Return true once the operation has begun; the subclass must later complete future, or it
     * stays pending until timeout or stop().
     */
    public abstract boolean start();

    public final FluentFuture<T> getFuture() {
        return _getSettableFuture();
    }


    public void setDeferredStartTime(DeferredStartTime deferredStartTIme) {
        this.deferredStartTime = deferredStartTIme;
    }

    public void stop() {
        _getSettableFuture().setException(new com.quarirex.blelib.BleError.BleCancelledException("Stopped"));
    }

    /**
     * Called at most once, after the timer has failed the future; subclasses that set a timeout
     * override it.
     */
    public void timedOut() {
        Log.e(TAG, "Timeout not implemented but a timeout is set?!");
    }
}
