/*
 * Turns a device-alert broadcast into a notification. The title, message and id come from intent
 * extras, the channel is created on Android O and later, and a tap opens SplashActivity. The id is
 * both the notification id and the pending intent's request code. A repeat of the same id
 * therefore replaces the earlier notification and refreshes its intent, while different ids stay
 * side by side.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telsatix.ble.support.TCConstants;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.SplashActivity;
import com.telsatix.toolconnect.ToolConnectApplication;

/**
 * Receives a tool's alert (the connector's ordered broadcast) when no screen of the app took it
 * first, and shows it as a notification that opens the app.
 */
public class AppLaunchReceiver extends BroadcastReceiver {
    public final ToolConnectApplication application;

    public AppLaunchReceiver(ToolConnectApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("toolconnect.ble.extra_device_alert_name");
        String message = intent.getStringExtra("toolconnect.ble.extra_device_alert_message");
        // Alerts without an id extra all get 1, so they replace one another.
        int id = intent.getIntExtra("toolconnect.ble.extra_device_alert_id", 1);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every alert because re-creating an existing channel only updates its
            // name. Below O, channels do not exist and the builder's channel id is ignored.
            notificationManager.createNotificationChannel(new NotificationChannel(TCConstants.NOTIFICATION_CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent launch = new Intent(context, SplashActivity.class);
        // FLAG_IMMUTABLE keeps the receiving app from changing the intent. FLAG_UPDATE_CURRENT
        // swaps in this intent when a pending intent with the same request code already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TCConstants.NOTIFICATION_CHANNEL);
        builder.setSmallIcon(R.drawable.ic_stat_device);
        builder.setLargeIcon(ToolConnectApplication.getNotificationIcon());
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        // The sound comes from the application's ringtone setting. It takes effect only before O;
        // from O on, the channel's own sound applies.
        builder.setSound(ToolConnectApplication.getRingtoneUri(application));
        builder.setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }
}
