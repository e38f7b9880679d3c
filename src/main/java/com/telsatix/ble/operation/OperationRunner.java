/*
 * Drives one Operation at a time across a BLE connection, bounded by a deadline timer. A start
 * method arms a CountDownTimer and tells the listener. It then runs the operation at once on an
 * existing connection or asks the service to connect, after which the service calls
 * onConnectedAndDiscovered and the read/write callbacks. Success callbacks pass the characteristic
 * to the operation and call finish(true) when it returns true. Failures, disconnects and timeouts
 * call finish(false), which clears mIsExecuting, cancels the timer, disconnects unless
 * connectionAlive is set, and notifies the runner listener and then the operation.
 */
package com.telsatix.ble.operation;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.CountDownTimer;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.BluetoothLeService;

import java.util.Date;

/**
 * Runs a {@link Operation} from begin to finish. It connects to the device when the operation
 * is started and disconnects when it finishes, unless the connection is kept alive.
 */
public class OperationRunner {

    public interface Listener {
        void onStart();
        /**
         * Listeners may implement either onFinish or onComplete; the default of onFinish forwards
         * to onComplete.
         */
        default void onFinish(boolean completed) { onComplete(completed); }
        default void onComplete(boolean completed) { }
        default void onFailure(int failureReason) { }
    }

    public static final String TAG = "OperationRunner";


    public final BluetoothLeService mService;
    public Operation mOperation;

    /**
     * Set by every start method and cleared by finish; the timers fail a run only while this is
     * true, so a timeout arriving after finish does nothing.
     */
    public boolean mIsExecuting;
    public OperationRunner.Listener mListener;

    /**
     * One-shot flag: the next onConnectedAndDiscovered resets it and reports success without
     * sending anything.
     */
    public boolean skipWriteOperation = false ;
    public boolean multiDeviceOperation = false;
    public boolean flagT = true;
    /**
     * A single deadline timer shared by all start variants; starting a new one cancels the
     * previous one.
     */
    public CountDownTimer pollingTimer;
    /**
     * When true, finish leaves the GATT connection open for a following operation.
     */
    public boolean connectionAlive;

    /** Timeout for pairing operations. **/
    public static final int PAIRING_TIMEOUT = 4 * 10000;
    /** Default operation timeout. **/
    public static final int OPERATION_TIMEOUT = 2 * 10000;


    public OperationRunner(BluetoothLeService btleService) {
        mService = btleService;
    }

    /**
     * Unlike OperationRunner(service), the runner registers with the service, which then feeds it
     * connections and characteristic results itself.
     */
    public OperationRunner(BluetoothLeService btleService, OperationRunner.Listener listener) {
        mService = btleService;
        mListener = listener;
        // The service calls back through this field, so a runner built later with this constructor
        // takes over the callbacks.
        btleService.mOperationRunner = this;
    }

    public void setListener(OperationRunner.Listener listener) {
        mListener = listener;
    }

    /**
     * Must be called before start; callbacks that arrive with no operation set return early.
     */
    public void setOperation(Operation operation) {
        mOperation = operation;
    }

    /**
     * With mOperation null, a later finish only cancels the timer and a discovery callback does
     * nothing.
     */
    public void clearPendingOperation() {
        mOperation = null;
    }

    public void onConnectedAndDiscovered(String macAddress) {
        AndroidLog.d("BluetoothLeService"," GATT DISCOVERED RECEIVED " );
        AndroidLog.d("NewTimeLeft"," GATT DISCOVERED RECEIVED  mOperation >> " + mOperation);
        if(mOperation == null) {
            return;
        }  else if(skipWriteOperation) {
            AndroidLog.d("BluetoothLeService"," Skipping Write >>  " + skipWriteOperation);
            mOperation.onFinish(true);
            skipWriteOperation = false;
            return;
        }
        AndroidLog.d("BluetoothLeService"," Starting Operations " );
        // Hands control to the operation, which issues its first request; the rest of the run
        // follows the result callbacks.
        mOperation.onStart(macAddress);
    }

    public void onDeviceDisconnected(String macAddress) {
        // A disconnect of any device fails the current run; the address is not compared.
        finish(false);
    }

    public void onReadFailure(String macAddress, BluetoothGattCharacteristic characteristic) {
        // Has no null check of its own; finish handles a missing operation by only cancelling the
        // timer.
        finish(false);
    }

    public void onReadSuccess(String macAddress, BluetoothGattCharacteristic characteristic) {
        if(mOperation == null) {
            return;
        }

        // Only a true return from the operation ends the run; false keeps waiting for further
        // results or the timeout.
        if(mOperation.onRead(macAddress, characteristic)) {
            finish(true);
        }
    }

    public void onWriteFailure(String macAddress, BluetoothGattCharacteristic characteristic) {
        if(mOperation == null) {
            return;
        }

        finish(false);
    }

    public void onWriteSuccess(String macAddress, BluetoothGattCharacteristic characteristic) {
        if(mOperation == null) {
            return;
        }

        if(mOperation.onWrite(macAddress, characteristic)) {
            finish(true);
        }
    }

    /**
     * Order: disconnect first, then cancel the timer, then notify the runner listener, then the
     * operation, whose onFinish updates the device and tells its own listener.
     */
    public void finish(boolean wasSuccessful) {

        mIsExecuting = false;
        if(mOperation == null) {
            if(pollingTimer!= null) {
                pollingTimer.cancel(); // stop the timer.
            }
            return;
        }

        if(!connectionAlive)  {
            // With no device on the operation, no disconnect is requested even when
            // connectionAlive is false.
            if(mOperation.getDevice() != null)
                mService.disconnect(mOperation.getDevice().getMacAddress());
        }

        // Stop the timer.
        if(pollingTimer!= null) {
            pollingTimer.cancel();
        }

        if(mListener != null && !((mOperation) instanceof TetherTimeoutOperation) ) {
            // The listener is not notified for a TetherTimeoutOperation.
            mListener.onFinish(wasSuccessful);
        }
        // The operation is told of every outcome, TetherTimeoutOperation included.
        mOperation.onFinish(wasSuccessful);

        if(multiDeviceOperation) {

        }
    }

    public Operation getOperation() {
        return mOperation;
    }

    /**
     * The timer starts before connecting, so a connection that never reports back still ends in
     * finish(false) after OPERATION_TIMEOUT, which is 20000 ms. An existing connection runs the
     * operation at once, and a refused connect fails immediately.
     */
    public void start(String macAddress) {

        startPollingTimer(OPERATION_TIMEOUT);
        mIsExecuting = true;

        if (mListener != null && !((mOperation) instanceof TetherTimeoutOperation) ) {
            // The listener is not notified for a TetherTimeoutOperation.
            mListener.onStart();
        }

        if(mService.isConnected(macAddress)) {
            AndroidLog.d("BluetoothLeService"," ALREADY CONNECTED >>> Doing Discover Service");
            onConnectedAndDiscovered(macAddress);
        } else if(!mService.connect(macAddress)) {
            finish(false);
        }
    }

    /**
     * Same flow as start(macAddress), but with a caller-chosen deadline, and the listener is
     * notified for TetherTimeoutOperation too.
     */
    public void start(String macAddress, int timoutValueMs) {

        startPollingTimer(timoutValueMs);
        mIsExecuting = true;

        if (mListener != null) {

            mListener.onStart();
        }

        if(mService.isConnected(macAddress)) {

            onConnectedAndDiscovered(macAddress);
        } else if(!mService.connect(macAddress)) {
            finish(false);
        }
    }

    /**
     * Uses OPERATION_TIMEOUT and notifies the listener for every operation type,
     * TetherTimeoutOperation included.
     */
    public void start(String macAddress, boolean idleMillSeconds) {

        startPollingTimer(OPERATION_TIMEOUT);
        mIsExecuting = true;

        if (mListener != null) {

            mListener.onStart();
        }

        if(mService.isConnected(macAddress)) {

            onConnectedAndDiscovered(macAddress);
        } else if(!mService.connect(macAddress)) {
            finish(false);
        }

    }
    /**
     * Replaces the fixed deadline with idle checks: the run fails once more than 120000 ms have
     * passed since BLEParameters.HTAS_BLE_LAST_MEASURE_TIME.
     */
    public void startIdleTimeOutPairing(String macAddress) {

        startPollingIdleTimer(2 * 60000);
        mIsExecuting = true;

        if (mListener != null) {

            mListener.onStart();
        }

        if(mService.isConnected(macAddress)) {

            onConnectedAndDiscovered(macAddress);
        } else if(!mService.connect(macAddress)) {
            finish(false);
        }
    }

    public void startPairing(String macAddress) {

        // PAIRING_TIMEOUT is 40000 ms, twice the default deadline.
        startPollingTimer(PAIRING_TIMEOUT); // time to complete the pairing operation.
        mIsExecuting = true;

        if (mListener != null) {

            mListener.onStart();
        }

        if(mService.isConnected(macAddress)) {

            onConnectedAndDiscovered(macAddress);
        } else if(!mService.connect(macAddress)) {
            finish(false);
        }
    }


    public boolean isExecuting () {
        return mIsExecuting;
    }
    public void setConnectionAlive(boolean status) {
        connectionAlive = status;
    }

    /**
     * Replaces any running timer so only one deadline applies. For OPERATION_TIMEOUT the run gets
     * 20000 ms with a log line every 2000 ms. When the timer expires, the run fails only if it is
     * still executing.
     */
    private void startPollingTimer(final long timeToFinish){
        if(pollingTimer!= null)
        {
            pollingTimer.cancel();
        }
        // The 2000 ms ticks only log; the failure comes from onFinish.
        pollingTimer = new CountDownTimer(timeToFinish, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

                AndroidLog.d(TAG, "BLE Operation in progress.. ");
            }
            @Override
            public void onFinish() {

                if(mIsExecuting) {

                    AndroidLog.d(TAG, "<<< BLE OPERATION TIMEOUT >>>");
                    finish(false); // operation timed out.
                    pollingTimer.cancel(); // stop the timer.

                }
            }
        };
        pollingTimer.start();
    }

    /**
     * The window is idleMillSeconds + 2000, with a tick every 20000 ms. Every tick and the final
     * callback compare now with the last measurement time, and onFinish restarts the timer while
     * the link is not yet idle. Example: with a limit of 120000 and a last measurement 130000 ms
     * ago, the idle time is 130000, which exceeds 120000, so the run fails.
     */
    private void startPollingIdleTimer(final long idleMillSeconds){
        if(pollingTimer!= null)
        {
            pollingTimer.cancel();
        }
        pollingTimer = new CountDownTimer(idleMillSeconds + 2000, OPERATION_TIMEOUT) {

            @Override

            public void onTick(long millisUntilFinished) {

                long now = (new Date()).getTime();
                long BLEIdleTime = now - BLEParameters.HTAS_BLE_LAST_MEASURE_TIME;
                // BLEIdleTime > 0 excludes a last-measurement time at or after now.
                if (BLEIdleTime > 0 && BLEIdleTime > idleMillSeconds) {
                    AndroidLog.d(TAG, "idle time reached, stopping timer and cleaning up ble connection "+now + ", " +
                            BLEParameters.HTAS_BLE_LAST_MEASURE_TIME + ", " +
                            BLEIdleTime);
                    if(mIsExecuting) {
                        finish(false);
                    }
                    // Cancelling here stops later ticks and the final callback, so the timer is
                    // not restarted.
                    pollingTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                long now = (new Date()).getTime();
                long BLEIdleTime = now - BLEParameters.HTAS_BLE_LAST_MEASURE_TIME;

                if (BLEIdleTime > 0 && BLEIdleTime > idleMillSeconds) {
                    AndroidLog.d(TAG, "idle time reached, stopping timer and cleaning up ble connection "+now + ", " +
                            BLEParameters.HTAS_BLE_LAST_MEASURE_TIME + ", " +
                            BLEIdleTime);
                    if(mIsExecuting) {
                        finish(false);
                    }

                } else {
                    // Restarts the same window, so idle checks keep repeating while measurements
                    // keep arriving.
                    pollingTimer.start();
                }
            }
        };
        pollingTimer.start();
    }

}
