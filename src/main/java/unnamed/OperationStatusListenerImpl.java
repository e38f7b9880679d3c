package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Result of the LDM reading started by HomeActivity.scanTlmDevices, passed on as the
 * "OPERATION_FINISHED" broadcast.
 */
public class OperationStatusListenerImpl implements ServiceConnector.OperationStatusListener {
    public final HomeActivity activity;

    public OperationStatusListenerImpl(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOperationFinished(boolean success) {
        activity.sendOperationFinished(success);
    }
}
