package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.operation.ConfigModeOperation;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

/**
 * Shown once a tool has been told to save a config table: reads the tool's save status (0xAA once
 * the table is stored) and reports success or failure to its listeners, then closes.
 */
public class SaveConfigDialog extends DialogFragment {

    public interface OnResultListener {
        void onResult(SaveConfigDialog dialog);
    }

    private static final String EXTRA_MAC_ADDRESS = "com.telsatix.toolconnect.EXTRA_DEVICE_MAC_ADDRESS";

    @Inject
    public ServiceConnector serviceConnector;
    public OnResultListener onSuccessListener, onFailListener;

    public static SaveConfigDialog newInstance(String macAddress) {
        SaveConfigDialog dialog = new SaveConfigDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_MAC_ADDRESS, macAddress);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnSuccessListener(OnResultListener listener) {
        onSuccessListener = listener;
    }

    public void setOnFailListener(OnResultListener listener) {
        onFailListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToolConnectApplication.getComponent(requireContext()).inject(this);
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // A dialog restored after recreation has lost its listeners and reads the save status
        // again, as the read of the dialog it replaces ends in that destroyed dialog.
        serviceConnector.readSaveStatus(requireArguments().getString(EXTRA_MAC_ADDRESS), BLEParameters.DRILL_CONFIG_SET_NV_TABLE,
                success -> new Handler(Looper.getMainLooper()).post(() -> finish(success)),
                ConfigModeOperation.ACTION_CHARACTERISTIC_READ);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(requireContext())
                .title(R.string.save_config_title)
                .content(R.string.save_config_message)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    public final void finish(boolean saved) {
        // A dialog destroyed by recreation has no fragment manager left to dismiss it with.
        if (!isAdded())
            return;
        dismissAllowingStateLoss();
        OnResultListener listener = saved ? onSuccessListener : onFailListener;
        if (listener != null) {
            listener.onResult(this);
        }
    }
}
