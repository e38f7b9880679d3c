package unnamed;

import com.telsatix.ble.service.ServiceConnector;

/**
 * Result of dropping the light's connection when the screen's view goes; there is no view left to
 * update.
 */
public class ViewDisconnectCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final LightControlFragment fragment;

    public ViewDisconnectCallback(LightControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationFinished(boolean success) {
        if (success) {
            fragment.connected = false;
        }
    }
}
