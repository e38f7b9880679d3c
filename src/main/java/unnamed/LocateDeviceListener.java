package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * Result of locating a tool from its screen. The hosting screen, when it takes LocateCallbacks,
 * hears that locating started or was denied.
 */
public class LocateDeviceListener implements ServiceConnector.OperationStatusListener {
    public final ToolControlFragment fragment;

    public LocateDeviceListener(ToolControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationStarted() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.locateCallbacks != null) {
                fragment.onBluetoothCheck();
            }
        });
    }

    @Override
    public void onOperationFinished(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            fragment.dismissProgressDialog();
            if (success) {
                fragment.trackIdentifyAction();
            } else if (fragment.locateCallbacks != null) {
                fragment.onLocateAborted();
            }
        });
    }
}
