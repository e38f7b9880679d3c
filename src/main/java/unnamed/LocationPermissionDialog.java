package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.telsatix.toolconnect.R;

/**
 * Explains why the app needs the location permission. Allow asks the system for it, with the
 * Bluetooth scan permissions a new tool's scan also needs (request code 10, answered to the
 * activity), and tells the listener; the listener hears when the dialog closes.
 */
public class LocationPermissionDialog extends BaseDialogFragment {

    /**
     * Screens implement the callbacks under the names they use; the dialog calls
     * onLocationPermissionRequested, which reaches the others by default.
     */
    public interface LocationPermissionListener {
        default void onLocationPermissionRequested(LocationPermissionDialog dialog) {
            onDialogResult(dialog);
        }

        default void onDialogResult(LocationPermissionDialog dialog) {
            onLocationPermissionDialog(dialog);
        }

        default void onLocationPermissionDialog(LocationPermissionDialog dialog) {
        }

        default void onLocationDialogDismissed(LocationPermissionDialog dialog) {
        }
    }

    public interface Listener extends LocationPermissionListener {
    }

    public LocationPermissionListener listener;

    public static LocationPermissionDialog newInstance() {
        LocationPermissionDialog dialog = new LocationPermissionDialog();
        dialog.setArguments(createArguments(R.string.location_permission_title, R.string.location_permission_message));
        return dialog;
    }

    public LocationPermissionDialog setListener(LocationPermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The screen that asked is done with the dialog.
     */
    public void onDone() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createBuilder()
                .setPositiveButton(R.string.allow, (dialog, which) -> {
                    ActivityCompat.requestPermissions(requireActivity(), DeviceTypeNames.requiredPermissions, 10);
                    if (listener != null) {
                        listener.onLocationPermissionRequested(this);
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onLocationDialogDismissed(this);
        }
    }
}
