/*
 * Runs create, read, update and delete operations on the ble_device table, one at a time on a
 * single worker thread. Each public operation posts a task to workerHandler and returns a
 * SettableFuture at once. The task opens a fresh DatabaseHelper connection, does the work, closes
 * it, completes the future and then tells the controller's handlers through notifyHandlers with
 * the matching message code. handleMessage maps those codes to the same operations for callers
 * that only use messages, and dispose quits the worker looper.
 */
package com.quarirex.bledevicelib.database;

import static com.quarirex.bledevicelib.database.DataBaseController.*;
import static com.quarirex.bledevicelib.database.DatabaseHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * This class provides database operation.
 */
public class DataBaseState implements ControllerState {
    public static final String TAG = "DataBaseState";
    /**
     * Static, so every instance shares it; handleMessage holds it only while posting a task, not
     * while the task runs.
     */
    public static final Object lock = new Object();

    public final Context context;
    /**
     * Created and started in the constructor; its looper runs every operation one at a time, in
     * the order it was posted.
     */
    public HandlerThread workerThread;
    public Handler workerHandler;
    /**
     * Copies only the non-null fields of the device into values, so on insert a missing field
     * takes its column default and on update the stored value is kept. The dirty flag is always
     * set to 1 and upd_date to the current time in epoch milliseconds, and custom attributes are
     * stored as a JSON string; a serialization failure propagates to the caller's catch.
     */
    private ContentValues fillDeviceValues(final ContentValues values, final UserDevice device) throws com.fasterxml.jackson.core.JsonProcessingException {
        if(device.getBleAddress() != null)
            values.put(COLUMN_BLE_ADDRESS, device.getBleAddress());
        if (device.getLastConnectDate() != null) {
            // Stored as epoch milliseconds in an INTEGER column.
            values.put(COLUMN_LAST_CONNECT_DATE, device.getLastConnectDate().getTime());
        }

        if(device.getDeviceLabel() != null) {
            values.put(COLUMN_BLE_DEVICE_LABEL, device.getDeviceLabel());
        }

        if(device.getModelName() != null)
            values.put(COLUMN_MODEL_NAME, device.getModelName());
        if(device.getFirmwareId() != null)
            values.put(COLUMN_FIRMWARE_ID, device.getFirmwareId());
        if(device.getHardwareId() != null)
            values.put(COLUMN_HARDWARE_ID, device.getHardwareId());
        if(device.getPtiCode() != null)
            values.put(COLUMN_PTI_CODE, device.getPtiCode());
        if(device.getUniqueCode() != null)
            values.put(COLUMN_UNIQUE_ID, device.getUniqueCode());
        if(device.getSystemId() != null)
            values.put(COLUMN_SYSTEM_ID, device.getSystemId());
        if(device.getManufacturerName() != null)
            values.put(COLUMN_MANUF_NAME, device.getManufacturerName());
        if(device.getSerialId() != null)
            values.put(COLUMN_SERIAL_ID, device.getSerialId());
        if(device.getUuidString() != null)
            values.put(COLUMN_UUID_STRING, device.getUuidString());
        if (device.getCloudId() != null) {
            values.put(COLUMN_CLOUD_ID, device.getCloudId());
        }

        if(device.getAdvName() != null)
            values.put(COLUMN_ADV_NAME, device.getAdvName());
        if(device.getFeatures() != null)
            values.put(COLUMN_FEATURES, device.getFeatures());
        if(device.getCategories() != null)
            values.put(COLUMN_CATEGORIES, device.getCategories());
        if(device.getImageName() != null)
            values.put(COLUMN_IMAGE, device.getImageName());

        if(device.isProvisioned() != null)
            values.put(COLUMN_PROVISIONED, device.isProvisioned());

        if(device.getTokens() != null) {
            // Both token columns are written whenever a token object exists, and a null field in
            // it writes NULL over any stored value.
            values.put(COLUMN_PROVISIONING_UID, device.getTokens().uid);
            values.put(COLUMN_PROVISIONING_USER_TOKEN, device.getTokens().userToken);
        }

        if(device.getCustomAttrs() != null) {
            values.put(COLUMN_CUSTOM_ATTRS, Util.objectMapper.writeValueAsString(device.getCustomAttrs()));
        }

        values.put(COLUMN_DIRTY_IND, 1);
        values.put(COLUMN_UPDATE_DATE, new Date().getTime());

        return values;
    }


    /**
     * Owner whose handlers receive every result notification.
     */
    public DataBaseController controller;

    /**
     * The worker thread starts here, so each instance owns one live thread until dispose is
     * called.
     */
    public DataBaseState(final DataBaseController controller, final Context context) {
        this.controller = controller;
        this.context = context;
        workerThread = new HandlerThread("Unlocked Save Thread");
        workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Looks up the _id of a stored row with the same address and unique code, and also the same
     * model name when the device has one; with a null model name any model matches. Returns -1
     * when no row matches or the query throws. The unique (unique_id, ble_address) constraint
     * allows at most one matching row, so the first row is the answer.
     */
    private int findDeviceId(final UserDevice userDevice) {
        Cursor cursor = null;
        int device_id = -1;

        SQLiteDatabase sqLiteDatabase = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            sqLiteDatabase = databaseHelper.getReadableDatabase();

            String query = "SELECT " + COLUMN_BLE_DEVICE_ID + " FROM " + TABLE_BLE_DEVICE
                    +" WHERE "+
                    COLUMN_BLE_ADDRESS +"=? AND " +
                    COLUMN_UNIQUE_ID +"=?";
            // String.valueOf turns a null address or code into the text null, which is then
            // matched literally.
            String[] selectionArgs = new String[] {String.valueOf(userDevice.getBleAddress()),
                    String.valueOf(userDevice.getUniqueCode())};

            if(userDevice.getModelName() != null) {
                query = query + " AND " + COLUMN_MODEL_NAME + "=?";
                // The array is rebuilt so the third placeholder gets the model name while the
                // first two keep their order.
                selectionArgs = new String[] {selectionArgs[0], selectionArgs[1],
                        userDevice.getModelName()};
            }

            cursor = sqLiteDatabase.rawQuery(query, selectionArgs);

            Log.d(TAG, "count " + cursor.getCount());

            if(cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                Log.d(TAG, "Device found! ");
                device_id = cursor.getInt(0);
            }
        } catch (Exception exception) {
            Log.e(TAG, "Exception ", exception);
        } finally {
            if (cursor != null)
                cursor.close();
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
        }

        Log.d(TAG, "device id" + device_id);
        return device_id;
    }



    public Handler getWorkerHander(){return workerHandler;}

    @Override
    public void dispose() {
        // Looper.quit discards messages not yet delivered, so operations still queued do not run.
        workerThread.getLooper().quit();
    }

    @Override
    public boolean handleMessage(final int state) {
        return handleMessage(state, null);
    }

    /**
     * Same as the overload with no deserialization strategy, so custom_attrs is left unread.
     */
    public <T> FluentFuture<List<UserDevice<T>>> getAllUserDevices() {
        return this.<T> getAllUserDevices(null);
    }

    // Stores the device on the worker thread unless it is already saved
    public FluentFuture<Long> saveBleDevice(final UserDevice userDevice) {
        // Completed on the worker thread, with the new row id on success or with an exception for
        // a duplicate or failed insert.
        SettableFuture<Long> saveFuture = SettableFuture.create();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (userDevice != null) {
                        // The duplicate check and the insert run inside one task, and all tasks of
                        // this instance share one thread, so two saves of the same device posted
                        // here cannot both pass the check.
                        if (findDeviceId(userDevice) == -1) {
                            SQLiteDatabase sqLiteDatabase = null;
                            try {
                                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                sqLiteDatabase = databaseHelper.getWritableDatabase();
                                ContentValues values = new ContentValues();

                                values = fillDeviceValues(values, userDevice);
                                // create_date is set only on insert; fillDeviceValues also sets
                                // upd_date, so a new row starts with both at about the same time.
                                values.put(COLUMN_CREATE_DATE, new Date().getTime());

                                // SQLiteDatabase.insert returns -1 on a constraint failure instead
                                // of throwing. Such failures include a repeated (unique_id,
                                // ble_address) pair or a null model_name or uuid_string. In that
                                // case the future fails.
                                long id = sqLiteDatabase.insert(TABLE_BLE_DEVICE, null, values);
                                if (id == -1) {
                                    throw new RuntimeException("Insert failed");
                                }

                                // arg1 carries the new row id cast to int and obj is true; for
                                // example, a first insert into an empty table gives id 1 and sends
                                // what 1, arg1 1, obj true.
                                controller.notifyHandlers(MESSAGE_DATABASE_SAVE_BLE_DEVICE, (int)id, 0, true);
                                saveFuture.set(id);
                                return;
                            } finally {
                                sqLiteDatabase.close();
                            }
                        } else {
                            // A match from findDeviceId fails the future without writing, and the
                            // failure notification below still follows.
                            saveFuture.setException(new RuntimeException("Already saved"));
                            Log.d(TAG, "Device already stored");
                        }
                    }
                } catch (Exception exception) {
                    saveFuture.setException(exception);
                    Log.e(TAG, "Exception ", exception);
                }
                // Runs after every outcome except success, so every save that does not store a
                // device ends with a notification carrying false.
                controller.notifyHandlers(MESSAGE_DATABASE_SAVE_BLE_DEVICE, 0, 0, false);
            }
        });
        return saveFuture;
    }

    // Updates a stored device on the worker thread; devices without a stored id are not written
    public FluentFuture<Void> updateBleDevice(final UserDevice userDevice){
        SettableFuture<Void> updateFuture = SettableFuture.create();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = null;
                try {
                    // A null device or a null or empty address fails the future and falls through
                    // to the false notification.
                    if(userDevice == null || userDevice.getBleAddress() == null || userDevice.getBleAddress().isEmpty()) {
                        updateFuture.setException(new RuntimeException("Invalid device query"));
                    } else {
                        // With an id below 0 no row is written, yet the future still succeeds and
                        // the true notification is sent.
                        if(userDevice.getId() > -1) {
                            try {
                                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                sqLiteDatabase = databaseHelper.getWritableDatabase();

                                ContentValues values = new ContentValues();

                                values = fillDeviceValues(values, userDevice);

                                // The row is chosen by _id alone, so a non-null address or unique
                                // code in values overwrites the stored one.
                                String whereClause = COLUMN_BLE_DEVICE_ID + "=" + String.valueOf(userDevice.getId());
                                // The count of changed rows is not checked, so an id with no row
                                // still ends in success.
                                sqLiteDatabase.update(TABLE_BLE_DEVICE, values, whereClause, null);
                            } finally {
                                sqLiteDatabase.close();
                            }
                        }

                        controller.notifyHandlers(MESSAGE_DATABASE_UPDATE_BLE_DEVICE, 0, 0,
                                true);
                        updateFuture.set(null);
                        return;
                    }

                } catch (Exception exception) {
                    Log.e(TAG, "Exception ", exception);
                    updateFuture.setException(exception);
                }
                controller.notifyHandlers(MESSAGE_DATABASE_UPDATE_BLE_DEVICE, 0, 0, false);
            }
        });

        return updateFuture;
    }

    public FluentFuture<Void> deleteBleDevice (final String deviceId) {
        SettableFuture<Void> deleteFuture = SettableFuture.create();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = null;
                try {
                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                    sqLiteDatabase = databaseHelper.getWritableDatabase();

                    // The id is trimmed and bound as a parameter; an id with no row deletes
                    // nothing and still succeeds, while a null id throws inside the try and takes
                    // the failure path.
                    sqLiteDatabase.delete(TABLE_BLE_DEVICE, COLUMN_BLE_DEVICE_ID+" = ?", new String[] {deviceId.trim()});

                    controller.notifyHandlers(MESSAGE_DATABASE_DELETE_BLE_DEVICE, 0, 0, true);
                    deleteFuture.set(null);
                } catch (Exception exception) {
                    Log.e(TAG, "Exception ", exception);
                    deleteFuture.setException(exception);
                    // Unlike save and update, the failure notification is sent from the catch
                    // rather than after it.
                    controller.notifyHandlers(MESSAGE_DATABASE_DELETE_BLE_DEVICE, 0, 0, false);
                } finally {
                    if(sqLiteDatabase!=null){
                        sqLiteDatabase.close();
                    }
                }
            }
        });

        return deleteFuture;
    }

    // Lists all stored devices, most recently connected first
    public <T> FluentFuture<List<UserDevice<T>>> getAllUserDevices (final
            DeviceAttrDeserializationStrategy deserializationStrategy) {
        SettableFuture<List<UserDevice<T>>> devicesFuture = SettableFuture.create();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = null;
                Cursor cursor = null;
                List<UserDevice<T>> devices = new ArrayList<>();
                try {
                    try {
                        DatabaseHelper databaseHelper = new DatabaseHelper(context);
                        sqLiteDatabase = databaseHelper.getReadableDatabase();

                        // Columns are read by position, so the indexes below follow this select
                        // list, not the table's column order, and a new column needs an entry here
                        // and a matching index. Rows with a null last_connect_date come last
                        // because SQLite sorts NULL lowest.
                        cursor = sqLiteDatabase.rawQuery("SELECT _id, ble_address, last_connect_date, model_name, firmware_id, hardware_id, pti_code, uuid_string, user_label, unique_id, system_id, manuf_name, serial_id, cloud_id, dirty_ind, create_date, upd_date, adv_name, features, categories, image_name, provisioned, provisioning_uid, provisioning_user_token, custom_attrs"
                                        + " FROM "
                                        + TABLE_BLE_DEVICE
                                        + " ORDER BY " + COLUMN_LAST_CONNECT_DATE + " DESC"
                                , null);
                        UserDevice<T> device;
                        while (cursor.moveToNext()) {
                            // Each row becomes a new UserDevice built from its address before the
                            // other fields are set.
                            device = UserDevice.createUserDevice(cursor.getString(1));
                            device.setId(cursor.getInt(0));
                            device.setBleAddress(cursor.getString(1));
                            device.setLastConnectDate(new java.sql.Date(cursor.getLong(2)));
                            device.setModelName(cursor.getString(3));
                            device.setFirmwareId(cursor.getString(4));
                            device.setHardwareId(cursor.getString(5));
                            device.setPtiCode(cursor.getString(6));
                            device.setUuidString(cursor.getString(7));
                            device.setDeviceLabel(cursor.getString(8));
                            device.setUniqueCode(cursor.getString(9));
                            device.setSystemId(cursor.getString(10));
                            device.setManufacturerName(cursor.getString(11));
                            device.setSerialId(cursor.getString(12));
                            device.setCloudId(cursor.getString(13));
                            device.setDirtyInd(cursor.getInt(14));
                            device.setCreateDate(new java.sql.Date(cursor.getLong(15)));
                            device.setUpdateDate(new java.sql.Date(cursor.getLong(16)));
                            device.setAdvName(cursor.getString(17));
                            device.setFeatures(cursor.getString(18));
                            device.setCategories(cursor.getString(19));
                            device.setImageName(cursor.getString(20));
                            // Any stored value other than 1 reads as false.
                            device.setProvisioned(cursor.getInt(21) == 1);

                            // A tokens object is attached to every device, even when both blob
                            // columns are null.
                            RequestResponseDevice.ProvisioningTokens tokens =
                                    new RequestResponseDevice.ProvisioningTokens();
                            device.setTokens(tokens);
                            tokens.uid = cursor.getBlob(22);
                            tokens.userToken = cursor.getBlob(23);

                            // Without a strategy the stored JSON in custom_attrs is not read.
                            if(deserializationStrategy != null) {
                                deserializationStrategy.readCustomAttrs(device, cursor.getString(24));
                            }
                            devices.add(device);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Runs even when a row fails to map; the exception then reaches the outer
                        // catch, so the partial list is dropped and the future fails.
                        sqLiteDatabase.close();
                    }

                    Log.d(TAG, "the devices " + devices.size());

                    // The future completes before handlers are notified, and handlers receive the
                    // same list object as obj.
                    devicesFuture.set(devices);
                    controller.notifyHandlers(MESSAGE_DATABASE_GET_ALL_BLE_DEVICES, 0, 0, devices);
                } catch (Exception exception) {
                    Log.e(TAG, "Exception ", exception);
                    devicesFuture.setException(exception);
                    // Failure sends a null list, which handlers can tell apart from an empty
                    // result.
                    controller.notifyHandlers(MESSAGE_DATABASE_GET_ALL_BLE_DEVICES, 0, 0, null);
                }
            }
        });

        return devicesFuture;
    }

    /**
     * Dispatches a message code to the matching operation and ignores the returned future, so
     * results reach message-only callers through notifications. The object must have the type each
     * operation expects (UserDevice for save and update, String for delete), or the cast throws
     * here on the calling thread. Unknown codes do nothing, and every code returns false.
     */
    @Override
    public boolean handleMessage(final int state, final Object object) {
        synchronized (lock) {
            switch (state) {
                case DataBaseController.MESSAGE_DATABASE_SAVE_BLE_DEVICE:
                    saveBleDevice((UserDevice) object);
                    break;

                case DataBaseController.MESSAGE_DATABASE_UPDATE_BLE_DEVICE:
                    updateBleDevice((UserDevice) object);
                    break;

                case DataBaseController.MESSAGE_DATABASE_DELETE_BLE_DEVICE:
                    deleteBleDevice((String) object);
                    break;

                case DataBaseController.MESSAGE_DATABASE_GET_ALL_BLE_DEVICES:
                    getAllUserDevices();
                    break;
            }
            return false;
        }
    }
}
