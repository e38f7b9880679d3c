package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

/**
 * The tool was told to save the config table: the save dialog then checks that it did.
 */
public class SaveModeCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final DrillConfigFragment fragment;

    public SaveModeCallback(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationFinished(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) {
                fragment.saveConfigToTool();
            }
        });
    }
}
