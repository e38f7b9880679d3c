/*
 * Creates the three tables on first open and offers insert, update, read and delete helpers for
 * each. Measurement details are not rows of their own: getDetails parses a group's measure JSON,
 * and putDetails, addDetails and changeDetail rewrite the whole array by reading it, changing the
 * list and writing it back. Each query or write helper opens the database and closes it in
 * finally, so nested calls such as addDetails calling getDetails then putDetails open it anew each
 * time, and no helper uses a transaction.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsatix.toolconnect.htas.models.MeasurementDetail;
import com.telsatix.toolconnect.htas.models.MeasurementInfo;
import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;
import com.telsatix.toolconnect.htas.models.ProjectInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The saved measurements and photo markups. groups are the folders they can be filed in (group_id
 * of the other two tables, empty for none); a smart_measure row is a measurement group, with its
 * measurements as a JSON array in measure; a picture_reference row is a photo markup, with the
 * editor's drawing in json, its background photo's path in imagename and the rendered picture's
 * name in ca_image_name. Times are epoch milliseconds. Each method opens and closes the database
 * itself.
 */
public class ProjectDatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper runs onCreate only for a new file and onUpgrade only when this number
     * rises; onUpgrade does nothing, so changing the table definitions alone reaches new installs
     * only.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "htas_projects";

    /**
     * group_id is an integer key here but is kept as TEXT in the other two tables, where the empty
     * string stands for no group.
     */
    public static final String GROUPS_TABLE_CREATE = "create table groups ("
            + "group_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "name TEXT,"
            + "type INTEGER DEFAULT 0,"
            + "create_dt INTEGER,"
            + "update_dt INTEGER)";

    /**
     * measure holds the JSON array that getDetails parses; meta is filled from MeasurementInfo's
     * details and comment from its description.
     */
    public static final String SMART_MEASURE_TABLE_CREATE = "create table smart_measure ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "measure TEXT,"
            + "meta TEXT,"
            + "unit TEXT,"
            + "measure_name TEXT,"
            + "imagename TEXT,"
            + "comment TEXT,"
            + "timestamp INTEGER,"
            + "timestamp_modified INTEGER,"
            + "group_id TEXT)";

    /**
     * sf_height and sf_width may be NULL; getPictureReference keeps that as null rather than 0.
     */
    public static final String PICTURE_REFERENCE_TABLE_CREATE = "create table picture_reference ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "project_name TEXT,"
            + "sf_height INTEGER,"
            + "sf_width INTEGER,"
            + "json TEXT,"
            + "timestamp INTEGER,"
            + "timestamp_modified INTEGER,"
            + "imagename TEXT,"
            + "ca_image_name TEXT,"
            + "group_id TEXT,"
            + "meta TEXT)";

    /**
     * Nothing is opened here; the file and its tables are created on the first getReadableDatabase
     * or getWritableDatabase call.
     */
    public ProjectDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the file does not exist yet.
        db.execSQL(GROUPS_TABLE_CREATE);
        db.execSQL(SMART_MEASURE_TABLE_CREATE);
        db.execSQL(PICTURE_REFERENCE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // groups

    public long insertGroup(String name) {
        // One reading for both columns, so a new group starts with create_dt equal to update_dt.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // A name of "  Site A " is stored as "Site A"; a null name throws NullPointerException
        // here.
        values.put("name", name.trim());
        values.put("create_dt", now);
        values.put("update_dt", now);
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The new group_id, or -1 when the insert fails.
            return db.insert("groups", null, values);
        } finally {
            db.close();
        }
    }

    public boolean updateGroup(ProjectInfo group) {
        ContentValues values = new ContentValues();
        values.put("name", group.getName().trim());
        values.put("update_dt", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        try {
            // False when no group has this id.
            return db.update("groups", values, "group_id= ?", new String[]{group.id}) > 0;
        } finally {
            db.close();
        }
    }

    public ProjectInfo getGroup(String groupId) {
        List<ProjectInfo> groups = queryGroups("group_id= ?", new String[]{groupId});
        // group_id is the primary key, so at most one row comes back; none gives null.
        return groups.isEmpty() ? null : groups.get(0);
    }

    public List<ProjectInfo> getGroups() {
        return queryGroups(null, null);
    }

    public List<ProjectInfo> queryGroups(String where, String[] args) {
        List<ProjectInfo> groups = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Reads only id and name, sorted by name; try-with-resources closes the cursor before the
        // finally closes the database.
        try (Cursor cursor = db.query("groups", new String[]{"group_id", "name"}, where, args, null, null, "name")) {
            while (cursor.moveToNext()) {
                groups.add(new ProjectInfo(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            db.close();
        }
        return groups;
    }

    /**
     * Removes the group. With its contents, the measurement groups and markups filed in it go too;
     * otherwise they stay, filed in no group.
     */
    public boolean deleteGroup(String groupId, boolean withContents) {
        // One argument array serves all the statements below.
        String[] args = new String[]{groupId};
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (withContents) {
                db.delete("smart_measure", "group_id= ?", args);
                db.delete("picture_reference", "group_id= ?", args);
            } else {
                ContentValues ungrouped = new ContentValues();
                // The empty string is the same no-group value that the insert helpers write for a
                // null group key.
                ungrouped.put("group_id", "");
                db.update("smart_measure", ungrouped, "group_id= ?", args);
                db.update("picture_reference", ungrouped, "group_id= ?", args);
            }
            // The result reflects only this delete: false when no group had this id, whatever the
            // statements above changed.
            return db.delete("groups", "group_id= ?", args) > 0;
        } finally {
            db.close();
        }
    }

    // smart_measure

    public long insertMeasurementInfo(MeasurementInfo info) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // A null measure list is stored as an empty JSON array, which getDetails reads as zero
        // measurements.
        values.put("measure", info.getMeasureData() != null ? info.getMeasureData() : "[]");
        values.put("meta", info.getDetails());
        values.put("unit", info.getUnits());
        values.put("measure_name", info.getName());
        values.put("imagename", info.getImageName());
        values.put("comment", info.getDescription());
        values.put("timestamp", now);
        values.put("timestamp_modified", now);
        // A null group key becomes the empty no-group string, the same value deleteGroup writes
        // when it ungroups.
        values.put("group_id", info.getGroupKey() != null ? info.getGroupKey() : "");
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.insert("smart_measure", null, values);
        } finally {
            db.close();
        }
    }

    /**
     * Writes the group and the image name as given (a null image name clears it); a null name keeps
     * the stored one.
     */
    public boolean updateMeasurementInfo(MeasurementInfo info) {
        ContentValues values = new ContentValues();
        if (info.getName() != null) {
            values.put("measure_name", info.getName());
        }
        values.put("imagename", info.getImageName());
        values.put("group_id", info.getGroupKey() != null ? info.getGroupKey() : "");
        values.put("timestamp_modified", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The id is bound as text; false when no row has it.
            return db.update("smart_measure", values, "_id= ?", new String[]{String.valueOf(info.getId())}) > 0;
        } finally {
            db.close();
        }
    }

    public MeasurementInfo getMeasurementInfo(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // timestamp_modified is not selected, so the returned info carries only the creation time.
        try (Cursor cursor = db.rawQuery("Select _id,measure,meta,unit,measure_name,imagename,comment,timestamp,group_id FROM smart_measure WHERE _id= ?",
                new String[]{String.valueOf(id)})) {
            // A missing row gives null, which getDetails passes on as its own null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            MeasurementInfo info = new MeasurementInfo();
            info.id = cursor.getInt(0);
            info.measureData = cursor.getString(1);
            info.details = cursor.getString(2);
            info.units = cursor.getString(3);
            info.name = cursor.getString(4);
            info.imageName = cursor.getString(5);
            info.description = cursor.getString(6);
            info.timestamp = cursor.getLong(7);
            info.groupKey = cursor.getString(8);
            return info;
        } finally {
            db.close();
        }
    }

    public boolean deleteMeasurementInfo(int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.delete("smart_measure", "_id= ?", new String[]{String.valueOf(id)}) > 0;
        } finally {
            db.close();
        }
    }

    public int deleteMeasurementInfos(String groupId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Returns the number of rows removed; the groups row itself stays.
            return db.delete("smart_measure", "group_id= ?", new String[]{groupId});
        } finally {
            db.close();
        }
    }

    /**
     * The measurements of a measurement group, null when there is no such group.
     */
    public List<MeasurementDetail> getDetails(int infoId) throws JSONException {
        MeasurementInfo info = getMeasurementInfo(infoId);
        if (info == null) {
            return null;
        }
        List<MeasurementDetail> details = new ArrayList<>();
        // Null measure data parses as an empty array; text that is not a JSON array throws
        // JSONException to the caller.
        JSONArray array = new JSONArray(info.getMeasureData() != null ? info.getMeasureData() : "[]");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            MeasurementDetail detail = new MeasurementDetail();
            // A key missing from the item gives null rather than an empty string.
            detail.setId(item.optString("id", null));
            // The group id comes from the argument; the stored JSON items do not hold it.
            detail.setGroupId(infoId);
            detail.setName(item.optString("name", null));
            detail.setMeasurement(item.optString("measurement", null));
            detail.setUnit(item.optString("unit", null));
            detail.setImperialPrecision(item.optString("imperial", null));
            detail.setMetricPrecision(item.optString("metric", null));
            details.add(detail);
        }
        return details;
    }

    public boolean putDetails(int infoId, List<MeasurementDetail> details) throws JSONException {
        JSONArray array = new JSONArray();
        for (MeasurementDetail detail : details) {
            JSONObject item = new JSONObject();
            item.put("id", detail.getId());
            item.put("name", detail.getName());
            // These are the keys getDetails reads: getValue goes to measurement, getPrimaryUnit to
            // imperial and getSecondaryUnit to metric. JSONObject.put with a null value removes
            // the key, so a null field is left out and reads back as null.
            item.put("measurement", detail.getValue());
            item.put("unit", detail.getUnit());
            item.put("imperial", detail.getPrimaryUnit());
            item.put("metric", detail.getSecondaryUnit());
            array.put(item);
        }
        ContentValues values = new ContentValues();
        // The whole array replaces the stored one; timestamp and the other columns keep their
        // values.
        values.put("measure", array.toString());
        values.put("timestamp_modified", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        try {
            // False when no row has infoId; the built array is then discarded.
            return db.update("smart_measure", values, "_id= ?", new String[]{String.valueOf(infoId)}) > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Appends the measurements to their groups, giving those without an id a new one. False when a
     * group is missing; the groups written before it keep their additions.
     */
    public boolean addDetails(List<MeasurementDetail> added) throws JSONException {
        // Each detail reads its group again, so details for the same group build on each other:
        // group 4 holding 2 measurements gets 3 after the first of two added details and 4 after
        // the second.
        for (MeasurementDetail detail : added) {
            List<MeasurementDetail> details = getDetails(detail.getGroupId());
            if (details == null) {
                return false;
            }
            if (detail.getId() == null || detail.getId().isEmpty()) {
                // The generated id is set on the caller's own object, so the caller sees it
                // afterwards.
                detail.setId(UUID.randomUUID().toString());
            }
            details.add(detail);
            putDetails(detail.getGroupId(), details);
        }
        return true;
    }

    /**
     * Replaces the measurement of the same id in its group, or removes it when replacement is null.
     * False when the group or the measurement is missing.
     */
    public boolean changeDetail(MeasurementDetail detail, MeasurementDetail replacement) throws JSONException {
        // The group comes from detail, not from replacement, so the replacement is always written
        // into detail's group, whatever group id it carries.
        List<MeasurementDetail> details = getDetails(detail.getGroupId());
        if (details == null || detail.getId() == null) {
            return false;
        }
        for (int i = 0; i < details.size(); i++) {
            // Matching is by id string equality, and only the first match is changed.
            if (detail.getId().equals(details.get(i).getId())) {
                if (replacement != null) {
                    details.set(i, replacement);
                } else {
                    // Returning right after the removal means no loop step runs over the shifted
                    // indices.
                    details.remove(i);
                }
                return putDetails(detail.getGroupId(), details);
            }
        }
        // No measurement had that id, so nothing is written.
        return false;
    }

    // picture_reference

    public ContentValues pictureValues(PictureReferenceInfo info) {
        // Shared by insert and update, so both stamp timestamp_modified with now. Column names
        // differ from getter names: getThumbnail fills json, getFilePath fills imagename and
        // getImageName fills ca_image_name; getPictureReference reads them back into data,
        // filePath and imageName.
        ContentValues values = new ContentValues();
        values.put("project_name", info.getName());
        values.put("sf_height", info.getHeight());
        values.put("sf_width", info.getWidth());
        values.put("json", info.getThumbnail());
        values.put("imagename", info.getFilePath());
        values.put("ca_image_name", info.getImageName());
        values.put("group_id", info.getGroupId() != null ? info.getGroupId() : "");
        values.put("meta", info.getDetailsJson());
        values.put("timestamp_modified", System.currentTimeMillis());
        return values;
    }

    public long insertPictureReference(PictureReferenceInfo info) {
        ContentValues values = pictureValues(info);
        // The creation time is set only here, so updates keep the first timestamp.
        values.put("timestamp", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        try {
            // -1 on failure, which PictureReferenceStore.insert passes on.
            return db.insert("picture_reference", null, values);
        } finally {
            db.close();
        }
    }

    public boolean updatePictureReference(PictureReferenceInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Every column from pictureValues is overwritten, so a null field on info sets the
            // stored column to NULL, except group_id, which becomes the empty string.
            return db.update("picture_reference", pictureValues(info), "_id= ?", new String[]{String.valueOf(info.getId())}) > 0;
        } finally {
            db.close();
        }
    }

    public PictureReferenceInfo getPictureReference(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // The LEFT JOIN keeps markups whose group_id is empty or matches no group, and groupName
        // is then null. SQLite applies numeric affinity to the text group_id when comparing it
        // with the integer key, so "3" matches 3.
        try (Cursor cursor = db.rawQuery("Select p._id, p.project_name, p.sf_height, p.sf_width, p.json, p.timestamp, p.imagename, p.ca_image_name, p.group_id, p.meta, g.name"
                + " FROM picture_reference p LEFT JOIN groups g ON p.group_id = g.group_id WHERE p._id= ?", new String[]{String.valueOf(id)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PictureReferenceInfo info = new PictureReferenceInfo();
            info.id = cursor.getInt(0);
            info.name = cursor.getString(1);
            // The isNull check keeps a missing size as null; getInt alone would give 0.
            info.height = cursor.isNull(2) ? null : cursor.getInt(2);
            info.width = cursor.isNull(3) ? null : cursor.getInt(3);
            info.data = cursor.getString(4);
            // Only the creation time is read; timestamp_modified is not selected.
            info.timestamp = cursor.getLong(5);
            info.filePath = cursor.getString(6);
            info.imageName = cursor.getString(7);
            info.groupId = cursor.getString(8);
            info.detailsJson = cursor.getString(9);
            info.groupName = cursor.getString(10);
            return info;
        } finally {
            db.close();
        }
    }

    public boolean deletePictureReference(int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.delete("picture_reference", "_id= ?", new String[]{String.valueOf(id)}) > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Removes every row from all three tables but keeps the tables; DELETE does not reset the
     * AUTOINCREMENT counters, so new ids continue above the highest id used before.
     */
    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("smart_measure", null, null);
            db.delete("picture_reference", null, null);
            db.delete("groups", null, null);
        } finally {
            db.close();
        }
    }
}
