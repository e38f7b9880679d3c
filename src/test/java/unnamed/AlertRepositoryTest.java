/*
 * Checks AlertRepository against the SQLite "alerts" table in two ways: rows written directly with
 * the loan-alert column layout, and rows the repository saves itself. Each test clears the
 * database helper singleton and builds a new repository, then checks unread counts per user, the
 * round trip of fields, marking an alert read, id assignment on insert, ordering, and deletion by
 * tool address and by id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alerts store: loan alerts as LendAlertService writes them, device alerts as BleServiceConnector records them. */
@RunWith(RobolectricTestRunner.class)
public class AlertRepositoryTest {
    private AlertRepository alerts;

    @Before
    public void setUp() {
        // The helper is a static singleton, so without this reset a helper bound to an earlier
        // test's application could be reused.
        AlertDatabaseHelper.instance = null;
        alerts = new AlertRepository(RuntimeEnvironment.getApplication());
    }

    /** The insert of LendAlertService.onStartJob, with its column names. */
    private static void insertLoanAlert(String user, String tool, Date date) {
        // The same singleton that the repository reads from, so rows inserted here are visible to
        // alerts.
        SQLiteDatabase database = AlertDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        AlertItem item = new AlertItem(0, user, "Payment alert", tool + " is due back", date, "AA:BB:CC:00:03:01", tool, false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("ALERT_USER_NAME", item.getUserName());
        contentValues.put("ALERT_NAME", item.getName());
        // The date is split into a date column and a time column; 1_700_000_040_000 ms is a whole
        // minute (28_333_334 minutes), so the exact millisecond check later does not depend on
        // seconds being kept.
        contentValues.put("ALERT_DATE", DateHelper.formatDate(item.getDate()));
        contentValues.put("ALERT_TIME", DateHelper.formatTime(item.getDate()));
        contentValues.put("ALERT_MESSAGE", item.getAlertMessage());
        contentValues.put("ALERT_TOOL_MAC", item.getDeviceMac());
        contentValues.put("ALERT_TOOL_NAME", item.getDeviceName());
        contentValues.put("ALERT_UNREAD", item.isRead() ? 1 : 0);
        // The insert runs in a transaction committed by setTransactionSuccessful; endTransaction
        // in finally closes it even if the insert throws.
        database.beginTransaction();
        try {
            database.insert("alerts", null, contentValues);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Test
    public void aLoanAlertCountsAsUnreadUntilMarkedRead() {
        Date due = new Date(1_700_000_040_000L);
        insertLoanAlert("ann", "Site drill", due);
        insertLoanAlert("bob", "Grinder", due);

        // Bob's row exists too, so a count of 1 shows the unread count is filtered by user name.
        assertEquals(1, alerts.getUnreadCount("ann"));
        AlertItem alert = alerts.getAll().stream().filter(a -> "ann".equals(a.getUserName())).findFirst().get();
        assertEquals("Site drill is due back", alert.getAlertMessage());
        assertEquals("Site drill", alert.getDeviceName());
        assertEquals(due.getTime(), alert.getDate().getTime());
        assertFalse(alert.isRead());

        alert.setRead(true);
        // The alert already has a stored id, so update writes the read flag onto that row; ann
        // drops to 0 while bob stays at 1.
        alerts.update(alert);
        assertEquals(0, alerts.getUnreadCount("ann"));
        assertEquals(1, alerts.getUnreadCount("bob"));
    }

    @Test
    public void aDeviceAlertGetsAnIdAndIsDeletedWithItsTool() {
        insertLoanAlert("ann", "Site drill", new Date(1_600_000_000_000L));
        AlertItem alert = new AlertItem(0, "ann", "Tool lost", "Grinder is out of range", new Date(), "AA:BB:CC:00:09:09", "Grinder", false);
        // An item with id 0 is not stored yet; update inserts it and sets its id, as the next
        // assertion shows.
        alerts.update(alert);

        assertTrue(alert.getId() > 0);
        // Two unread alerts for ann: the inserted loan alert and the device alert just saved.
        assertEquals(2, alerts.getUnreadCount("ann"));
        List<AlertItem> all = alerts.getAll();
        // The device alert is dated now and the loan alert 1_600_000_000_000 ms, so the
        // newest-first order of getAll puts the device alert at index 0.
        assertEquals(alert.getId(), all.get(0).getId());

        // removeByKey deletes by tool address, leaving only the loan alert; remove then takes that
        // alert's id as a string.
        alerts.removeByKey("AA:BB:CC:00:09:09");
        assertEquals(1, alerts.getAll().size());
        alerts.remove(String.valueOf(alerts.getAll().get(0).getId()));
        assertTrue(alerts.getAll().isEmpty());
    }
}
