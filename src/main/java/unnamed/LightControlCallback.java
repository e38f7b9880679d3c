package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

/**
 * Base of the light screen's operation callbacks: the outcome is handled on the main thread, and
 * only while the screen is still added. By default a finished command ends the screen's running
 * operation and its progress dialog, and a refused one calls onRefused.
 */
public abstract class LightControlCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final LightControlFragment fragment;

    public LightControlCallback(LightControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationFinished(boolean success) {
        runOnScreen(() -> onFinished(success));
    }

    public final void runOnScreen(Runnable action) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) {
                action.run();
            }
        });
    }

    public void onFinished(boolean success) {
        fragment.operationRunning = false;
        fragment.dismissProgressDialog();
        if (!success) {
            onRefused();
        }
    }

    /**
     * Puts the controls back to the light's state after it refused a command.
     */
    public void onRefused() {
        fragment.updateButtonStates();
    }
}
