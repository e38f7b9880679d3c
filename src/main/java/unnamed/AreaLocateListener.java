package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * Result of making a light flash so it can be found: the progress dialog closes, and a failure is
 * told in a toast.
 */
public class AreaLocateListener implements ServiceConnector.OperationStatusListener {
    public final ToolControlFragment fragment;

    public AreaLocateListener(ToolControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationFinished(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            fragment.dismissProgressDialog();
            if (success) {
                fragment.trackIdentifyAction();
            } else if (fragment.isAdded()) {
                fragment.showToast(fragment.getString(R.string.identify_failed));
            }
        });
    }
}
