/*
 * Wraps the NotificationManagerCompat of a context and forwards notify calls to it.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Posts notifications through NotificationManagerCompat.
 */
public class NotificationHelper {
    public final NotificationManagerCompat manager;

    /**
     * Private: instances come only from create.
     */
    private NotificationHelper(NotificationManagerCompat manager) {
        this.manager = manager;
    }

    public static NotificationHelper create(Context context) {
        return new NotificationHelper(NotificationManagerCompat.from(context));
    }

    public void notify(int id, Notification notification) {
        // Posting with an id already in use replaces that notification instead of adding a second
        // one.
        manager.notify(id, notification);
    }
}
