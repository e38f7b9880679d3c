package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Asks for feedback when a screen reports a finished job and feedback is due.
 */
public class FeedbackReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public FeedbackReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.shouldShowFeedback()) {
            activity.showFeedbackDialog(activity.getFragmentManager());
        }
    }
}
