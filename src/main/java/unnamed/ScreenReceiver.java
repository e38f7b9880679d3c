/*
 * A broadcast receiver that rewrites the activity's isActive flag on every broadcast it gets.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Keeps track of whether the screen is on.
 */
public class ScreenReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public ScreenReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than screen-on, screen-off included, sets the flag to false; which
        // actions arrive depends on the filter the receiver is registered with.
        activity.isActive = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
    }
}
