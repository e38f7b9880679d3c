/*
 * Posts one loan reminder through AlertNotifier.showNotification and reads it back from the
 * Robolectric NotificationManager shadow. The test builds the title, the formatted message, the
 * large icon and the tap intent from app resources, then checks the posted notification's channel,
 * texts and content intent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import com.telsatix.toolconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertNotifierTest {

    @Test
    public void aLoanReminderIsPostedOnAChannelTheSystemKnows() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.string_payment_alert);
        // The loan message is a format string, so "Drill" is filled in here and the text assertion
        // compares against the fully formatted result.
        String message = context.getString(R.string.device_lend_alert_message, "Drill");
        // From Android 12 on, a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE
        // is combined with FLAG_UPDATE_CURRENT; request code 1 keeps it apart from other intents
        // to the same activity.
        PendingIntent tap = PendingIntent.getActivity(context, 1, new Intent(context, android.app.Activity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // as LendAlertService calls it when a loan is due
        AlertNotifier.showNotification(context, R.drawable.ic_stat_device,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification), title, message, tap,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), 7);

        // The last argument to showNotification, 7, is the notification id, and the shadow looks
        // posted notifications up by it, so null here means nothing was posted under that id.
        Notification notification = shadowOf(notificationManager).getNotification(7);
        assertNotNull(notification);
        // from Android 8 on, a notification on a channel that was never created is not shown
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The same PendingIntent object is expected back, so tapping the notification fires
        // exactly the intent the caller built.
        assertEquals(tap, notification.contentIntent);
    }
}
