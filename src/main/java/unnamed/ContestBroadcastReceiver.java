package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Receiver that opens the activity's winner dialog whenever a broadcast arrives, using the contest
 * URL carried in the intent.
 */
public class ContestBroadcastReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public ContestBroadcastReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra returns null when the extra is absent, and that null is passed on to the
        // dialog as it is.
        String contestUrl = intent.getStringExtra("contest_url");
        AndroidLog.d("Winner>>>", "Broadcast Received 1 >>>    " + contestUrl);
        activity.showWinnerDialog(activity.getFragmentManager(), contestUrl);
    }
}
