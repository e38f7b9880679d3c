package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Outcome of removing a found lost tool that the user does not take back: the progress dialog
 * closes and the user is told.
 */
public class DecommissionListener implements ServiceConnector.OperationStatusListener {
    public final HomeActivity activity;
    public final String mac;

    public DecommissionListener(HomeActivity activity, String mac) {
        this.activity = activity;
        this.mac = mac;
    }

    @Override
    public void onOperationFinished(boolean success) {
        activity.runOnUiThread(() -> {
            activity.dismissRecoverDialog();
            if (success) {
                activity.settings.clearLostTool(mac);
            }
            activity.showToast(activity.getString(success ? R.string.decommission_done : R.string.decommission_failed));
        });
    }
}
