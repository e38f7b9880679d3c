package unnamed;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Refreshes the unread-alerts badge when a device alert has been recorded, as BadgeReceiver does
 * for loan alerts.
 */
public class AlertCountReceiver extends BadgeReceiver {

    public AlertCountReceiver(HomeActivity activity) {
        super(activity);
    }
}
