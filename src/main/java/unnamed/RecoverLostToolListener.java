package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Outcome of recovering a lost tool in the cloud. On success the tool is no longer lost; on
 * failure the recovery is kept as pending (saveLostToolRecover) and the user is told.
 */
public class RecoverLostToolListener implements ServiceConnector.OperationStatusListener {
    public final HomeActivity activity;
    public final String mac;
    public final String name;

    public RecoverLostToolListener(HomeActivity activity, String mac, String name) {
        this.activity = activity;
        this.mac = mac;
        this.name = name;
    }

    @Override
    public void onOperationFinished(boolean success) {
        activity.runOnUiThread(() -> {
            if (success) {
                activity.settings.clearLostTool(mac);
                activity.showToast(activity.getString(R.string.lostToolRecovered, name));
            } else {
                activity.saveLostToolRecover(name, mac);
                activity.showToast(activity.getString(R.string.lostToolRecoverFailed, name));
            }
        });
    }
}
