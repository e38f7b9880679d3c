package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.SplashActivity;

/**
 * Receives "launch finished" on the splash screen and moves on without waiting for the timer.
 */
public class LaunchBroadcastReceiver extends BroadcastReceiver {
    public final SplashActivity activity;

    public LaunchBroadcastReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.isFinishing()) {
            SplashActivity.startNavigation(activity);
        }
    }
}
