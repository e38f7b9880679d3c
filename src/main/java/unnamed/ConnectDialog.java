/*
 * onCreate injects dependencies, makes the dialog non-cancelable and at once calls connect with
 * the MAC from the arguments. connect enters config mode and, if needed, requests a read; one
 * collector gathers table values from both calls into the shared tables list. finish is the only
 * exit: it posts to the main thread, and the finished flag lets the first posted result through,
 * either success after four tables or a failure from any step.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.operation.ModeConfigOperation;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import java.util.ArrayList;

/**
 * Connects to a tool in configuration mode while a progress dialog shows, then reads its four
 * configuration tables. The tables go to the ConnectListener, then the success listener is told;
 * any failure on the way tells the failure listener. The dialog closes either way.
 */
public class ConnectDialog extends BleConnectDialog {

    /**
     * Screens take the tables under the name they use; onConfigsRead reaches the other by default.
     */
    public interface ConnectListener {
        /**
         * The default forward lets a screen implement either method; overriding onConfigsRead
         * alone stops the forward.
         */
        default void onConfigsRead(ArrayList<byte[]> data) {
            onConfigDataReceived(data);
        }

        /**
         * Empty by default, so a listener that overrides neither method ignores the tables.
         */
        default void onConfigDataReceived(ArrayList<byte[]> data) {
        }
    }

    public interface ResultListener {
        void onResult(ConnectDialog dialog);
    }

    public ConnectListener listener;
    public ResultListener successListener;
    public ResultListener failListener;
    /**
     * Filled in arrival order by the collector; exactly four entries mean success, and finish
     * hands listeners a copy.
     */
    public final ArrayList<byte[]> tables = new ArrayList<>();
    /**
     * Set only inside the runnable finish posts; both the read request and later finish calls
     * check it.
     */
    public boolean finished;

    public static ConnectDialog newInstance(String macAddress, ConnectListener listener) {
        ConnectDialog dialog = new ConnectDialog();
        Bundle args = new Bundle();
        args.putString("com.telsatix.toolconnect.EXTRA_DEVICE_MAC_ADDRESS", macAddress);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    public static ConnectDialog create(String macAddress, ConnectListener listener) {
        return newInstance(macAddress, listener);
    }

    public void setOnSuccessListener(ResultListener listener) {
        successListener = listener;
    }

    public void setOnSuccess(ResultListener listener) {
        setOnSuccessListener(listener);
    }

    public void setOnFailListener(ResultListener listener) {
        failListener = listener;
    }

    public void setOnFailure(ResultListener listener) {
        setOnFailListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolConnectApplication.getComponent(requireContext()).inject(this);
        // Not cancelable, so back or an outside tap cannot close it mid-connection; only finish
        // dismisses it.
        setCancelable(false);
        connect(getArguments().getString("com.telsatix.toolconnect.EXTRA_DEVICE_MAC_ADDRESS"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setMessage(getString(R.string.connecting_to_tool));
        dialog.setIndeterminate(true);
        return dialog;
    }

    /**
     * Enters configuration mode, then reads the tables; each table read is collected until there
     * are four.
     */
    public final void connect(String macAddress) {
        ModeConfigOperation collector = (complete, value) -> {
            // A report with complete false aborts the whole connect; a complete report with a null
            // value is ignored.
            if (!complete) {
                finish(false);
            } else if (value != null) {
                tables.add(value);
                // Only the fourth table triggers success; a fifth makes the size 5 and reports
                // nothing more.
                if (tables.size() == 4) {
                    finish(true);
                }
            }
        };
        serviceConnector.enterConfigMode(macAddress, new ServiceConnector.SimpleOperationStatusListener() {
            @Override
            public void onOperationFinished(boolean success) {
                if (!success) {
                    finish(false);
                } else if (!finished && tables.size() < 4) {
                    serviceConnector.readConfigModeData(macAddress, new ServiceConnector.SimpleOperationStatusListener() {
                        @Override
                        public void onOperationFinished(boolean success) {
                            // A successful read status does nothing by itself; success comes only
                            // from the collector reaching four tables.
                            if (!success) {
                                finish(false);
                            }
                        }
                    }, collector);
                }
            }
        }, collector);
    }

    /**
     * Reports once, on the main thread, and closes the dialog.
     */
    public final void finish(boolean success) {
        // Posting runs every report and the dismissal on the main thread, and the finished check
        // there makes the first posted result the only one.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (finished) {
                return;
            }
            finished = true;
            if (success) {
                if (listener != null) {
                    // Listeners get a copy, so later additions to tables do not reach them.
                    listener.onConfigsRead(new ArrayList<>(tables));
                }
                if (successListener != null) {
                    successListener.onResult(this);
                }
            } else if (failListener != null) {
                failListener.onResult(this);
            }
            // Skipped when the dialog is already detached; dismissAllowingStateLoss also closes it
            // after the activity has saved its state.
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        });
    }
}
