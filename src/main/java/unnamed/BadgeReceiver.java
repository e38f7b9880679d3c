/*
 * On every broadcast it receives, whatever the intent, it asks the activity's alert repository for
 * the unread count of the activity's user name and passes that count to updateBadge.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Refreshes the unread-alerts badge when a loan alert has been stored.
 */
public class BadgeReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public BadgeReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateBadge(activity.alertRepository.getUnreadCount(activity.userName));
    }
}
