/*
 * Builds a notification from the given icons, title, message, tap action and sound, and posts it
 * under the given id. Posting again with the same id replaces the shown notification instead of
 * adding one.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Posts an alert to the user as a system notification on the alert channel.
 */
public class AlertNotifier {

    public static void showNotification(Context context, int smallIcon, Bitmap largeIcon, String title, String message,
                                        PendingIntent contentIntent, Uri sound, int id) {
        // Built through NotificationSupport rather than directly on NotificationManager.
        NotificationSupport.NotificationBuilder notificationBuilder = new NotificationSupport.NotificationBuilder(context);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSound(sound);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as an earlier alert: that notification is updated in place.
        notificationManager.notify(id, notificationBuilder.build());
    }
}
