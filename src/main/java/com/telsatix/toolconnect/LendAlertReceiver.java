/*
 * Turns a loan-alert broadcast into a stored alert row and a system notification. For the
 * loan_alert action it reads the tool, user, date and MAC extras and builds an AlertItem with a
 * random id. It inserts the item into the alerts table inside a transaction, posts a notification
 * that opens SplashActivity, and then broadcasts update_unread_alerts_badge. Any other action,
 * including boot completed, does nothing beyond opening the database.
 */
package com.telsatix.toolconnect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import com.telsatix.ble.log.AndroidLog;

import java.util.Date;
import java.util.Random;

import unnamed.AlertDatabaseHelper;
import unnamed.AlertItem;
import unnamed.DateHelper;
import unnamed.NotificationSupport;

/**
 * Handles loan alerts for devices
 */
public class LendAlertReceiver extends BroadcastReceiver {
    public Uri ringtoneUri;
    public static Bitmap notificationIcon;
    public NotificationManager notificationManager;
    public AlertDatabaseHelper dbHelper;

    /**
     * Fetches the shared helper and stores it in dbHelper before returning a writable database.
     * onReceive calls this before checking the action, so the database is opened for every
     * broadcast.
     */
    public final SQLiteDatabase getDatabase(Context context) {
        dbHelper  = AlertDatabaseHelper.getInstance(context);
        return dbHelper.getWritableDatabase();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SQLiteDatabase database = this.getDatabase(context);

        if ("toolconnect.ble.loan_alert".equals(action)) {
            String toolName = intent.getStringExtra("toolconnect.ble.loan_tool_name");
            String userName = intent.getStringExtra("toolconnect.ble.loan_user_name");
            // A missing date extra defaults to 0, which becomes the epoch in the Date built below.
            Long devAlertDate = intent.getLongExtra("toolconnect.ble.loan_date",0);
            String deviceMacAddress = intent.getStringExtra("toolconnect.ble.loan_mac_address");

            String alertName = context.getString(R.string.string_payment_alert);
            String message = context.getString(R.string.device_lend_alert_message,toolName);
            AlertItem item = new AlertItem(0, userName, alertName, message, new Date(devAlertDate), deviceMacAddress, toolName,false);
            // nextInt(1000) yields 0 to 999, and the +1 shifts this to 1 to 1000. The 0 passed to
            // the constructor is replaced here.
            int randomAlertId = new Random().nextInt((1000 - 1) + 1) + 1; // random alert_id from 1 to 1000
            item.setId(randomAlertId);

            // If insert or toContentValues throws, setTransactionSuccessful is skipped and
            // endTransaction rolls the transaction back. The error is only logged, and the
            // notification is still shown.
            database.beginTransaction();
            try {
                database.insert("alerts", null, toContentValues(item));
                database.setTransactionSuccessful();
            } catch (Exception e) {
                AndroidLog.d("BATCH***", e.getMessage());
            } finally {
                database.endTransaction();
            }

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification);
            Intent intentView = new Intent(context, SplashActivity.class);
            // Every alert uses request code 1, so with FLAG_UPDATE_CURRENT each new alert updates
            // the same pending intent. FLAG_IMMUTABLE is required on recent Android versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1 /* Request code */, intentView,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationSupport.NotificationBuilder notificationBuilder = new NotificationSupport.NotificationBuilder(context);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_device);
            notificationBuilder.setLargeIcon(notificationIcon);
            notificationBuilder.setContentTitle(alertName);
            notificationBuilder.setContentText(message);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSound(ringtoneUri);
            Notification notification = notificationBuilder.build();
            // Defaults to 1 when the extra is absent. Notifications posted with the same id
            // replace each other.
            int id = intent.getIntExtra("toolconnect.ble.extra_device_alert_id", 1);
            notificationManager.notify(id, notification);

            // notify listeners that the unread alerts changed
            Intent updateUnreadAlertsIntent = new Intent("toolconnect.ble.update_unread_alerts_badge");
            context.sendBroadcast(updateUnreadAlertsIntent);

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // nothing is done on boot
        }
    }

    /**
     * Maps an AlertItem to alerts columns and splits its date into separate ALERT_DATE and
     * ALERT_TIME strings formatted by DateHelper. ALERT_UNREAD stores 1 when isRead returns true,
     * else 0.
     */
    public final ContentValues toContentValues (AlertItem item){
        ContentValues contentValues = new ContentValues();
        contentValues.put("ALERT_ID",item.getId());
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
