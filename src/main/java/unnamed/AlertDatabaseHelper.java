/*
 * Opens the alerts database. getInstance keeps one helper per process, made from the application
 * context, and onCreate builds the alerts table when the file is first created. Dates and times
 * are stored as text columns, and the ids come from AUTOINCREMENT.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite database of the alerts shown to the user. Loan alerts (LendAlertService,
 * LendAlertReceiver) and device alerts (AlertRepository) are rows of the alerts table. As the
 * writers fill it, ALERT_UNREAD holds AlertItem.isRead(): 0 for an alert not read yet.
 */
public class AlertDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "alerts.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_ALERTS = "alerts";
    public static final String COLUMN_ID = "ALERT_ID";
    public static final String COLUMN_USER_NAME = "ALERT_USER_NAME";
    public static final String COLUMN_NAME = "ALERT_NAME";
    public static final String COLUMN_DATE = "ALERT_DATE";
    public static final String COLUMN_TIME = "ALERT_TIME";
    public static final String COLUMN_MESSAGE = "ALERT_MESSAGE";
    public static final String COLUMN_TOOL_MAC = "ALERT_TOOL_MAC";
    public static final String COLUMN_TOOL_NAME = "ALERT_TOOL_NAME";
    public static final String COLUMN_UNREAD = "ALERT_UNREAD";

    /**
     * Shared by every AlertRepository; getInstance sets it.
     */
    public static AlertDatabaseHelper instance;

    /**
     * synchronized so two threads asking at once still get one helper.
     */
    public static synchronized AlertDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context lets the helper outlive the activity or service that asked
            // for it.
            instance = new AlertDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public AlertDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids start at 1, so an id of 0 never names a row; AlertRepository.update
        // relies on this.
        db.execSQL("CREATE TABLE " + TABLE_ALERTS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_USER_NAME + " TEXT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_DATE + " TEXT, "
                + COLUMN_TIME + " TEXT, "
                + COLUMN_MESSAGE + " TEXT, "
                + COLUMN_TOOL_MAC + " TEXT, "
                + COLUMN_TOOL_NAME + " TEXT, "
                + COLUMN_UNREAD + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
