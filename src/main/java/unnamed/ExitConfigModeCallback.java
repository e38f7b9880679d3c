package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

/**
 * The tool left config mode because its time ran out; the exit is announced as a timeout.
 */
public class ExitConfigModeCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final DrillConfigFragment fragment;

    public ExitConfigModeCallback(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationFinished(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) {
                fragment.broadcastConfigExit(true);
            }
        });
    }
}
