package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

/**
 * The tool left config mode because the screen closed; the exit is announced while the screen is
 * still added.
 */
public class ExitConfigOnCloseCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final DrillConfigFragment fragment;

    public ExitConfigOnCloseCallback(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationFinished(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) {
                fragment.broadcastConfigExit(false);
            }
        });
    }
}
