/*
 * Defines the ble_device table and creates or upgrades it through SQLiteOpenHelper, which calls
 * onCreate for a new database file and onUpgrade when the stored version is below
 * DATABASE_VERSION. DataBaseState builds its queries and ContentValues from the column name
 * constants here. A fresh install gets the full current schema from onCreate, while onUpgrade adds
 * the columns that older files lack.
 */
package com.quarirex.bledevicelib.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 *
 * This class provides sql operations.
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = "BleLibDatabaseHelper";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an older file, so
     * onUpgrade needs a branch for the new old-version value.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "htas_ble_database";

    public static final String TABLE_BLE_DEVICE = "ble_device";
    public static final String COLUMN_BLE_DEVICE_ID = "_id";
    public static final String COLUMN_BLE_ADDRESS = "ble_address";
    public static final String COLUMN_LAST_CONNECT_DATE = "last_connect_date";

    public static final String COLUMN_MODEL_NAME = "model_name";
    public static final String COLUMN_BLE_DEVICE_LABEL = "user_label";
    public static final String COLUMN_FIRMWARE_ID = "firmware_id";
    public static final String COLUMN_HARDWARE_ID = "hardware_id";
    public static final String COLUMN_SYSTEM_ID = "system_id";
    public static final String COLUMN_SERIAL_ID = "serial_id";
    public static final String COLUMN_MANUF_NAME = "manuf_name";
    public static final String COLUMN_PTI_CODE = "pti_code";
    public static final String COLUMN_UNIQUE_ID = "unique_id";
    public static final String COLUMN_UUID_STRING = "uuid_string";
    public static final String COLUMN_CLOUD_ID = "cloud_id";
    public static final String COLUMN_DIRTY_IND = "dirty_ind";
    public static final String COLUMN_CREATE_DATE = "create_date";
    public static final String COLUMN_UPDATE_DATE = "upd_date";
    public static final String COLUMN_ADV_NAME = "adv_name";
    public static final String COLUMN_FEATURES = "features";
    public static final String COLUMN_CATEGORIES = "categories";
    public static final String COLUMN_IMAGE = "image_name";
    public static final String COLUMN_PROVISIONED = "provisioned";
    public static final String COLUMN_PROVISIONING_USER_TOKEN = "provisioning_user_token";
    public static final String COLUMN_PROVISIONING_UID = "provisioning_uid";
    public static final String COLUMN_CUSTOM_ATTRS = "custom_attrs";


    // device table
    public static final String BLE_DEVICE_TABLE_CREATE = "create table " + TABLE_BLE_DEVICE
            + "("
            + COLUMN_BLE_DEVICE_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_BLE_ADDRESS + " TEXT DEFAULT '0:0:0:0:0:0',"
            + COLUMN_LAST_CONNECT_DATE + " INTEGER,"
            + COLUMN_MODEL_NAME + " TEXT NOT NULL,"
            + COLUMN_BLE_DEVICE_LABEL + " TEXT,"
            + COLUMN_MANUF_NAME + " TEXT,"
            + COLUMN_SERIAL_ID + "  TEXT DEFAULT '0',"
            + COLUMN_FIRMWARE_ID + " TEXT,"
            + COLUMN_HARDWARE_ID + " TEXT,"
            + COLUMN_SYSTEM_ID + " TEXT,"
            + COLUMN_PTI_CODE + " TEXT DEFAULT '0',"
            + COLUMN_UNIQUE_ID + " TEXT DEFAULT '0',"
            + COLUMN_UUID_STRING + " TEXT NOT NULL,"
            + COLUMN_CLOUD_ID + " TEXT,"
            + COLUMN_DIRTY_IND + " INTEGER DEFAULT 1,"
            + COLUMN_CREATE_DATE + " INTEGER,"
            + COLUMN_UPDATE_DATE + " INTEGER,"
            + COLUMN_ADV_NAME + " TEXT,"
            + COLUMN_FEATURES + " TEXT,"
            + COLUMN_CATEGORIES + " TEXT,"
            + COLUMN_IMAGE + " TEXT,"
            + COLUMN_PROVISIONED + " BOOLEAN DEFAULT 0,"
            + COLUMN_PROVISIONING_USER_TOKEN + " blob,"
            + COLUMN_PROVISIONING_UID + " blob,"
            + COLUMN_CUSTOM_ATTRS + " text, unique ("+COLUMN_UNIQUE_ID + ", " + COLUMN_BLE_ADDRESS + ")"
            + ")";

    /**
     * Every operation in DataBaseState builds a new helper; the database is created or upgraded on
     * the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d("BleDbHelper", "DatabaseHelper init");
    }

    /**
     * Builds the current schema in one statement. _id is an INTEGER PRIMARY KEY, so SQLite assigns
     * it and insert returns it; model_name and uuid_string are NOT NULL; and the pair (unique_id,
     * ble_address) is unique, so a second device with both values equal cannot be inserted.
     * Columns left out of an insert take defaults such as '0' for unique_id and serial_id, 1 for
     * dirty_ind and 0 for provisioned.
     */
    @Override
    public void onCreate(final SQLiteDatabase database) {
        try {
            Log.d("BleDbHelper", "DB Creation start");
            // Errors are logged and rethrown, so the open fails and the file is not marked as
            // the current version without the table.
            database.execSQL(BLE_DEVICE_TABLE_CREATE);
            Log.d("BleDbHelper", "DB Created");

        } catch (SQLException e) {
            Log.e("BleDbHelper", "DB Exception", e);
            throw e;
        }
    }

    // Adds the columns introduced in versions 2 and 3
    @Override
    public void onUpgrade(final SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version 1 files lack the provisioning columns, which are added with the same definitions
        // onCreate uses.
        if(oldVersion == 1) {
            try {
                database.execSQL("ALTER TABLE " + TABLE_BLE_DEVICE + " ADD COLUMN "
                        + COLUMN_PROVISIONED + " BOOLEAN DEFAULT 0");

                database.execSQL("ALTER TABLE " + TABLE_BLE_DEVICE + " ADD COLUMN "
                        + COLUMN_PROVISIONING_USER_TOKEN + " blob");
                database.execSQL("ALTER TABLE " + TABLE_BLE_DEVICE + " ADD COLUMN "
                        + COLUMN_PROVISIONING_UID + " blob");
            } catch (Exception exception) {
                // A failed step is logged and rethrown, so the upgrade rolls back and the stored
                // version does not advance.
                Log.e(TAG,"db error ",exception);
                throw exception;
            }
        }
        // Files at version 1 and version 2 both need custom_attrs; for example, oldVersion 2 skips
        // the block above and runs only this one, while oldVersion 1 runs both in order.
        if(oldVersion == 1 || oldVersion == 2) {
            try {
                database.execSQL("ALTER TABLE " + TABLE_BLE_DEVICE + " ADD COLUMN "
                        + COLUMN_CUSTOM_ATTRS + " TEXT");
            } catch (Exception exception) {
                Log.e(TAG,"db error ",exception);
                throw exception;
            }
        }
    }
}
