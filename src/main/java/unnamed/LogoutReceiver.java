package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Signs the user out when a screen asks for it.
 */
public class LogoutReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public LogoutReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.performLogout();
    }
}
