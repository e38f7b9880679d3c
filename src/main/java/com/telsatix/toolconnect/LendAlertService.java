/*
 * Does the same loan-alert work as LendAlertReceiver, but as a scheduled job that takes its tool,
 * user, date, MAC and alert-id values from the job's extras bundle. It inserts the alert row in a
 * transaction, shows the notification through AlertNotifier, and broadcasts
 * update_unread_alerts_badge. The job is finished synchronously inside onStartJob.
 */
package com.telsatix.toolconnect;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PersistableBundle;

import com.telsatix.ble.log.AndroidLog;

import java.util.Date;

import unnamed.AlertDatabaseHelper;
import unnamed.AlertItem;
import unnamed.AlertNotifier;
import unnamed.DateHelper;

public class LendAlertService extends JobService {
    public Uri ringtoneUri;
    public static Bitmap notificationIcon;
    public AlertDatabaseHelper dbHelper;

    /**
     * Stores the shared helper in dbHelper and returns a writable database from it.
     */
    public final SQLiteDatabase getDatabase(Context context) {
        dbHelper  = AlertDatabaseHelper.getInstance(context);
        return dbHelper.getWritableDatabase();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PersistableBundle bundle = jobParameters.getExtras();
        SQLiteDatabase database = this.getDatabase(getApplicationContext());
        String toolName = bundle.getString("toolconnect.ble.loan_tool_name");
        String userName = bundle.getString("toolconnect.ble.loan_user_name");
        Long devAlertDate = bundle.getLong("toolconnect.ble.loan_date",0);
        String deviceMacAddress = bundle.getString("toolconnect.ble.loan_mac_address");

        String alertName = getApplicationContext().getString(R.string.string_payment_alert);
        String alertMessage = getApplicationContext().getString(R.string.device_lend_alert_message,toolName);

        // The id stays 0 here; unlike in the receiver, no random id is assigned.
        AlertItem item = new AlertItem(0, userName, alertName, alertMessage, new Date(devAlertDate), deviceMacAddress, toolName,false);
        // A throw inside the block skips setTransactionSuccessful, so endTransaction rolls back
        // and the error is only logged. The notification still follows.
        database.beginTransaction();
        try {
            database.insert("alerts", null, toContentValues(item));
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AndroidLog.d("BATCH***", e.getMessage());
        } finally {
            database.endTransaction();
        }

        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_notification);
        Intent intentView = new Intent(getApplicationContext(), SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1 /* Request code */, intentView,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Defaults to 1 when the bundle lacks the key.
        int alertId = bundle.getInt("toolconnect.ble.extra_device_alert_id", 1);
        AlertNotifier.showNotification(getApplicationContext(), R.drawable.ic_stat_device, notificationIcon, alertName, alertMessage, pendingIntent, ringtoneUri, alertId);
        Intent updateUnreadAlertsIntent = new Intent("toolconnect.ble.update_unread_alerts_badge");
        getApplicationContext().sendBroadcast(updateUnreadAlertsIntent);

        // All work is done at this point, so the job is marked finished with no reschedule.
        // Returning false likewise tells the system that nothing is still running.
        jobFinished(jobParameters, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule the job if it is stopped.
        return false;
    }

    /**
     * Builds the same columns as the receiver's toContentValues except ALERT_ID, which is not put
     * here. Date and time are stored as separate DateHelper strings.
     */
    public final ContentValues toContentValues (AlertItem item){
        ContentValues contentValues = new ContentValues();
        contentValues.put("ALERT_USER_NAME",item.getUserName());
        contentValues.put("ALERT_NAME",item.getName());
        contentValues.put("ALERT_DATE", DateHelper.formatDate(item.getDate()));
        contentValues.put("ALERT_TIME",DateHelper.formatTime(item.getDate()));
        contentValues.put("ALERT_MESSAGE",item.getAlertMessage());
        contentValues.put("ALERT_TOOL_MAC", item.getDeviceMac());
        contentValues.put("ALERT_TOOL_NAME",item.getDeviceName());
        contentValues.put("ALERT_UNREAD",item.isRead() ? 1 : 0);
        return contentValues;
    }
}
