/*
 * Implements the alerts store on one SQLite table. toContentValues flattens an item into columns
 * (date split into date and time text) and fromCursor rebuilds it, turning an unreadable date into
 * the epoch. insert takes the new row id as the item's id; update inserts an item whose id is 0
 * and otherwise rewrites its row. Reads and counts query the table each time, so there is no cache
 * to keep in sync.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The alerts store over AlertDatabaseHelper. Rows are written the way LendAlertService writes
 * them; an item's id is its ALERT_ID, given by the database when the item has none. remove takes
 * an alert id, removeByKey a tool's MAC address.
 */
public class AlertRepository implements Repository {
    /**
     * The process-wide helper, so each repository shares one database connection.
     */
    public final AlertDatabaseHelper helper;

    public AlertRepository(Context context) {
        this.helper = AlertDatabaseHelper.getInstance(context);
    }

    public static ContentValues toContentValues(AlertItem item) {
        // The id is never put, so the database assigns it and update never changes it.
        ContentValues values = new ContentValues();
        values.put(AlertDatabaseHelper.COLUMN_USER_NAME, item.getUserName());
        values.put(AlertDatabaseHelper.COLUMN_NAME, item.getName());
        values.put(AlertDatabaseHelper.COLUMN_DATE, DateHelper.formatDate(item.getDate()));
        values.put(AlertDatabaseHelper.COLUMN_TIME, DateHelper.formatTime(item.getDate()));
        values.put(AlertDatabaseHelper.COLUMN_MESSAGE, item.getAlertMessage());
        values.put(AlertDatabaseHelper.COLUMN_TOOL_MAC, item.getDeviceMac());
        values.put(AlertDatabaseHelper.COLUMN_TOOL_NAME, item.getDeviceName());
        // Stores read as 1 and unread as 0; getUnreadCount counts the 0s.
        values.put(AlertDatabaseHelper.COLUMN_UNREAD, item.isRead() ? 1 : 0);
        return values;
    }

    @Override
    public void clear() {
        // Deletes every row for all users.
        helper.getWritableDatabase().delete(AlertDatabaseHelper.TABLE_ALERTS, null, null);
    }

    /** Every write goes to the database at once; nothing is held back. */
    @Override
    public void flush() {
    }

    @Override
    public void insert(AlertItem alertItem) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is then
        // set as the id.
        long id = helper.getWritableDatabase().insert(AlertDatabaseHelper.TABLE_ALERTS, null, toContentValues(alertItem));
        alertItem.setId((int) id);
    }

    /** Stores the item: its row when it has an id, a new row otherwise. */
    @Override
    public void update(AlertItem alertItem) {
        // 0 means the item was never stored, as AUTOINCREMENT ids start at 1.
        if (alertItem.getId() == 0) {
            insert(alertItem);
            return;
        }
        helper.getWritableDatabase().update(AlertDatabaseHelper.TABLE_ALERTS, toContentValues(alertItem),
                AlertDatabaseHelper.COLUMN_ID + "=?", new String[]{String.valueOf(alertItem.getId())});
    }

    @Override
    public void remove(String alertId) {
        // The id arrives as a string; an id with no row deletes nothing.
        helper.getWritableDatabase().delete(AlertDatabaseHelper.TABLE_ALERTS,
                AlertDatabaseHelper.COLUMN_ID + "=?", new String[]{alertId});
    }

    @Override
    public void removeByKey(String macAddress) {
        // Removes every alert of that tool, whichever user it belongs to.
        helper.getWritableDatabase().delete(AlertDatabaseHelper.TABLE_ALERTS,
                AlertDatabaseHelper.COLUMN_TOOL_MAC + "=?", new String[]{macAddress});
    }

    /** All alerts, newest first. */
    @Override
    public List<AlertItem> getAll() {
        List<AlertItem> items = new ArrayList<>();
        // try-with-resources closes the cursor even if fromCursor throws.
        try (Cursor cursor = helper.getReadableDatabase().query(AlertDatabaseHelper.TABLE_ALERTS,
                null, null, null, null, null, AlertDatabaseHelper.COLUMN_ID + " DESC")) {
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        }
        // Orders by AlertItem's own comparison, reversed, after the query's ALERT_ID order.
        Collections.sort(items, Collections.reverseOrder());
        return items;
    }

    /** Time (ms) of the newest alert of the user, 0 when there is none. */
    @Override
    public long getLastModified(String userName) {
        long last = 0;
        for (AlertItem item : getAll()) {
            // userName must not be null, as equals is called on it; an alert dated at the epoch
            // leaves the result at 0.
            if (userName.equals(item.getUserName())) {
                last = Math.max(last, item.getDate().getTime());
            }
        }
        return last;
    }

    @Override
    public int getUnreadCount(String userName) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Counts only the rows of that user marked unread; rows with a null user name never match.
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + AlertDatabaseHelper.TABLE_ALERTS
                        + " WHERE " + AlertDatabaseHelper.COLUMN_USER_NAME + "=? AND " + AlertDatabaseHelper.COLUMN_UNREAD + "=0",
                new String[]{userName})) {
            // An empty result set gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public static AlertItem fromCursor(Cursor cursor) {
        // Joins the two text columns back into one date; null means they could not be parsed.
        Date date = DateHelper.parseDateTime(
                cursor.getString(cursor.getColumnIndexOrThrow(AlertDatabaseHelper.COLUMN_DATE)),
                cursor.getString(cursor.getColumnIndexOrThrow(AlertDatabaseHelper.COLUMN_TIME)));
        // An unparsable date becomes new Date(0), so such an alert sorts as the oldest and adds
        // nothing to getLastModified.
        return new AlertItem(
                cursor.getInt(cursor.getColumnIndexOrThrow(AlertDatabaseHelper.COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(AlertDatabaseHelper.COLUMN_USER_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(AlertDatabaseHelper.COLUMN_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(AlertDatabaseHelper.COLUMN_MESSAGE)),
                date == null ? new Date(0) : date,
                cursor.getString(cursor.getColumnIndexOrThrow(AlertDatabaseHelper.COLUMN_TOOL_MAC)),
                cursor.getString(cursor.getColumnIndexOrThrow(AlertDatabaseHelper.COLUMN_TOOL_NAME)),
                cursor.getInt(cursor.getColumnIndexOrThrow(AlertDatabaseHelper.COLUMN_UNREAD)) != 0);
    }
}
