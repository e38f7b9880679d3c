package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * A tool marked as lost is in range again: asks the user whether to recover it. While such a
 * question is open, and for a minute after it, further reports are ignored.
 */
public class LostToolFoundReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public LostToolFoundReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.lostToolFound) {
            String mac = intent.getStringExtra("toolconnect.ble.device_mac_address");
            String name = intent.getStringExtra("toolconnect.ble.device_name");
            activity.showLostToolFoundDialog(mac != null ? mac : "", name != null ? name : "");
        }
    }
}
