/*
 * Sends a loan-reminder broadcast to LendAlertReceiver with the extras the alarm carries, then
 * checks its two effects. There must be exactly one posted notification, whose text is the
 * lend-alert message formatted with the tool name. There must also be exactly one stored alert
 * with that message and the tool's MAC and name, counted as unread for the user name passed in.
 */
package com.telsatix.toolconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AlertItem;
import unnamed.AlertRepository;

/** A loan reminder's alarm, as BleServiceConnector sets it for a tethered loan, reaches the user as a notification and an alert. */
@RunWith(RobolectricTestRunner.class)
public class LoanReminderJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLoanAlarmPostsANotificationAndKeepsAnUnreadAlert() {
        // The due time is a fixed value in epoch milliseconds, so the test does not depend on the
        // current clock.
        long due = 1_700_000_000_000L;
        Intent alarm = new Intent(app, LendAlertReceiver.class).setAction("toolconnect.ble.loan_alert")
                .putExtra("toolconnect.ble.loan_tool_name", "Site drill")
                .putExtra("toolconnect.ble.loan_user_name", "ann@example.com")
                .putExtra("toolconnect.ble.loan_date", due)
                .putExtra("toolconnect.ble.loan_mac_address", "AA:BB:CC:00:05:01");
        app.sendBroadcast(alarm);
        // Idling the main looper lets the receiver handle the broadcast before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        String message = app.getString(R.string.device_lend_alert_message, "Site drill");
        assertEquals(message, shadowOf(shown.get(0)).getContentText().toString());
        assertEquals(app.getString(R.string.string_payment_alert), shadowOf(shown.get(0)).getContentTitle().toString());

        // A new repository instance reads the alerts back, so the check covers what the receiver
        // stored rather than an object it holds in memory.
        List<AlertItem> alerts = new AlertRepository(app).getAll();
        assertEquals(1, alerts.size());
        AlertItem alert = alerts.get(0);
        assertEquals(message, alert.getAlertMessage());
        assertEquals("AA:BB:CC:00:05:01", alert.getDeviceMac());
        assertEquals("Site drill", alert.getDeviceName());
        // The unread count is keyed by the user-name extra, which here is the email address.
        assertTrue(new AlertRepository(app).getUnreadCount("ann@example.com") == 1);
    }
}
