package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * A device alert while the home screen is in the foreground: shown as a toast, and the ordered
 * broadcast stops here, so no system notification is posted for it.
 */
public class CommandReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public CommandReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showToast(intent.getStringExtra("toolconnect.ble.extra_device_alert_message"));
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
