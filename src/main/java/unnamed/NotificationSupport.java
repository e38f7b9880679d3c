package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telsatix.ble.support.TCConstants;
import com.telsatix.toolconnect.R;

/**
 * Notifications of the user's alerts (loan reminders) on the app's notification channel. From
 * Android 8 on, a notification without a registered channel is not shown.
 */
public class NotificationSupport {

    /**
     * Registers the alert channel (again is harmless) and returns its id.
     */
    public static String createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(TCConstants.NOTIFICATION_CHANNEL,
                    context.getString(R.string.alert_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return TCConstants.NOTIFICATION_CHANNEL;
    }

    /**
     * The app's notification builder, on the alert channel.
     */
    public static class NotificationBuilder extends NotificationCompat.Builder {
        public NotificationBuilder(Context context) {
            super(context, createChannel(context));
        }
    }
}
