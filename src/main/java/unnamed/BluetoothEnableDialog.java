package unnamed;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telsatix.toolconnect.R;

/**
 * Asks the user to turn Bluetooth on. Turn on opens the system's enable request and tells the
 * listener; the listener hears when the dialog closes.
 */
public class BluetoothEnableDialog extends BaseDialogFragment {

    /**
     * Screens implement the callbacks under the names they use; the dialog calls
     * onBluetoothEnableRequested, which reaches the others by default.
     */
    public interface BluetoothEnableListener {
        default void onBluetoothEnableRequested(BluetoothEnableDialog dialog) {
            onDialogResult(dialog);
        }

        default void onDialogResult(BluetoothEnableDialog dialog) {
            onBluetoothEnableDialog(dialog);
        }

        default void onBluetoothEnableDialog(BluetoothEnableDialog dialog) {
        }

        default void onBluetoothDialogDismissed(BluetoothEnableDialog dialog) {
        }
    }

    public interface Listener extends BluetoothEnableListener {
    }

    public BluetoothEnableListener listener;

    public static BluetoothEnableDialog newInstance() {
        BluetoothEnableDialog dialog = new BluetoothEnableDialog();
        dialog.setArguments(createArguments(R.string.bluetooth_enable_title, R.string.bluetooth_enable_message));
        return dialog;
    }

    public BluetoothEnableDialog setListener(BluetoothEnableListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createBuilder()
                .setPositiveButton(R.string.turn_on_bluetooth, (dialog, which) -> {
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    if (listener != null) {
                        listener.onBluetoothEnableRequested(this);
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onBluetoothDialogDismissed(this);
        }
    }
}
