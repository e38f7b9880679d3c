/*
 * Accepts numbered messages, casts each payload to its expected model type and posts a matching
 * task to a dedicated background HandlerThread, so the database writes and deletes run off the
 * caller's thread in the order they were posted. Dispatch is serialized by a class-wide lock, and
 * every message reports false. Two reads, a group-name lookup and a grouped project listing,
 * instead run synchronously on the calling thread, each building its own database helper and
 * closing the database when done. Each posted task receives this instance, and static forwarders
 * expose the listener and both reads given an instance.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;
import com.telsatix.toolconnect.htas.models.MeasurementInfo;
import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;
import com.telsatix.toolconnect.htas.models.ProjectInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dispatches database work for the given message codes onto a background save thread.
 */
public class UnlockedSaveHandler implements MessageHandler {

    /**
     * Static, so handleMessage calls on all instances dispatch one at a time; it covers only the
     * cast and post, and the posted task itself runs afterwards, outside this synchronized block.
     */
    public static final Object LOCK = new Object();

    /**
     * Started in the constructor; its looper backs handler, so every posted task runs sequentially
     * on this one thread.
     */
    public HandlerThread thread;
    public Handler handler;
    /**
     * Within this class it is only read back through the static getListener.
     */
    public DataSender listener;

    public UnlockedSaveHandler(DataSender listener) {
        this.listener = listener;
        thread = new HandlerThread("Unlocked Save Thread");
        // start must come before getLooper, which returns null for a thread that is not alive,
        // leaving no looper to build the Handler on.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Static forwarders to queryProjects, listener and groupExists that take the instance as their
     * first argument.
     */
    public static List accessQueryProjects(UnlockedSaveHandler saveHandler, int type, String groupId, boolean isSearch) {
        return saveHandler.queryProjects(type, groupId, isSearch);
    }

    public static DataSender getListener(UnlockedSaveHandler saveHandler) {
        return saveHandler.listener;
    }

    public static boolean accessGroupExists(UnlockedSaveHandler saveHandler, String name) {
        return saveHandler.groupExists(name);
    }

    /**
     * Runs on the caller's thread: each case casts extra and posts a task, so a payload of the
     * wrong type fails here with ClassCastException before anything is queued. Codes without a
     * case, such as 0 or 5, do nothing, and codes 1, 8, 14 and 26 ignore extra.
     */
    @Override
    public boolean handleMessage(int what, Object extra) {
        synchronized (LOCK) {
            switch (what) {
                case 29:
                    saveMeasurement(extra);
                    break;
                case 4:
                    saveMeasurementInfo(extra);
                    break;
                case 3:
                    saveInfo(extra);
                    break;
                case 10:
                    updateMeasurementById(extra);
                    break;
                case 28:
                    updateMeasurement(extra);
                    break;
                case 30:
                    updateDetail(extra);
                    break;
                case 2:
                    removeMeasurement(extra);
                    break;
                case 1:
                    flush();
                    break;
                case 8:
                    clearDatabase();
                    break;
                case 9:
                    savePicture(extra);
                    break;
                case 11:
                    saveProject(extra);
                    break;
                case 13:
                    updateProject(extra);
                    break;
                case 12:
                    updatePicture(extra);
                    break;
                case 22:
                    deleteById(extra);
                    break;
                case 16:
                    deleteProject(extra);
                    break;
                case 17:
                    saveList(extra);
                    break;
                case 15:
                    deleteGroup(extra);
                    break;
                case 21:
                    deleteGroupById(extra);
                    break;
                case 27:
                    deleteMeasurementById(extra);
                    break;
                case 20:
                    saveModel(extra);
                    break;
                case 14:
                    reload();
                    break;
                case 23:
                    renameGroup(extra);
                    break;
                case 25:
                    removeGroup(extra);
                    break;
                case 24:
                    deleteMeasurements(extra);
                    break;
                case 26:
                    refresh();
                    break;
                case 31:
                    saveAllMeasurements(extra);
                    break;
            }
            // false comes back for every code, handled or not, so the result never tells the
            // caller whether a task was posted.
            return false;
        }
    }

    /**
     * Synchronous lookup by exact name after trimming: true when the groups table has at least one
     * matching row, so groupExists(" Site A ") queries for "Site A". A null name throws inside the
     * try, and any failure is logged and yields false.
     */
    public final boolean groupExists(String name) {
        boolean groupExists = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            SQLiteOpenHelper helper = new ProjectDatabaseHelper(ToolConnectApplication.sharedContext);
            db = helper.getReadableDatabase();
            cursor = db.rawQuery("Select group_id FROM groups WHERE name= ?", new String[]{name.trim()});
            if (cursor.getCount() > 0) {
                groupExists = true;
            }
        } catch (Exception e) {
            Logger.error("BleDbState", "Exception ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) db.close();
        }
        return groupExists;
    }

    public final void clearDatabase() {
        handler.post(new ClearDatabaseTask(this));
    }

    public void savePicture(Object arg1) {
        final PictureReferenceInfo info = (PictureReferenceInfo) arg1;
        handler.post(new SavePictureTask(this, info));
    }

    public void saveProject(Object args) {
        final ProjectInfo info = (ProjectInfo) args;
        handler.post(new SaveProjectTask(this, info));
    }

    public void updateProject(Object args) {
        final ProjectInfo info = (ProjectInfo) args;
        handler.post(new UpdateProjectTask(this, info));
    }

    public void updatePicture(Object args) {
        final PictureReferenceInfo info = (PictureReferenceInfo) args;
        handler.post(new UpdatePictureTask(this, info));
    }

    public void saveModel(Object args) {
        // A null payload posts the task with type 0 and no group. Otherwise type and groupId are
        // copied now, so reassigning the model's fields later does not reach the task.
        int type = 0;
        String group = null;
        if (args != null) {
            AllProjectModel model = (AllProjectModel) args;
            if (model != null) {
                type = model.type;
                group = model.groupId;
            }
        }

        final int finalType = type;
        final String finalGroup = group;
        handler.post(new SaveModelTask(this, finalType, finalGroup));
    }

    /**
     * Loads the groups followed by the projects of the given type; a non-empty groupId
     * restricts every query to that group.
     */
    public final List<AllProjectModel> queryProjects(int type, String groupId, boolean isSearch) {
        // result receives group rows first; item rows are gathered separately, sorted and appended
        // after them. For example, two groups and three ungrouped pictures give group, group,
        // picture, picture, picture.
        List<AllProjectModel> result = new ArrayList<>();
        List<AllProjectModel> viewGroupedProjects;
        Cursor mcursor = null, smartCursor = null, pictureCursor = null;
        String groupName = null;
        SQLiteDatabase db = null;
        try {
            // A failure opening the database is not caught here: it propagates to the caller after
            // the outer finally runs.
            SQLiteOpenHelper helper = new ProjectDatabaseHelper(ToolConnectApplication.sharedContext);
            db = helper.getReadableDatabase();
            try {
                if (groupId != null && !groupId.isEmpty()) {
                    mcursor = db.rawQuery("Select group_id, name, type, create_dt, update_dt FROM groups" + " WHERE group_id= ?", new String[]{groupId.trim()});
                } else {
                    mcursor = db.rawQuery("Select group_id, name, type, create_dt, update_dt FROM groups", null);
                }

                while (mcursor.moveToNext()) {
                    // With a groupId the group row is not added to result; only its name is kept
                    // and later stamped on each item. Without one, every group becomes an entry,
                    // and items keep a null groupName.
                    if (groupId == null || groupId.isEmpty()) {
                        AllProjectModel mgroup = new AllProjectModel();
                        mgroup.groupId = mcursor.getString(0);
                        mgroup.groupName = mcursor.getString(1);
                        // create_dt and update_dt are read as epoch milliseconds into
                        // java.sql.Date.
                        mgroup.createdDate = new java.sql.Date(mcursor.getLong(3));
                        mgroup.updatedDate = new java.sql.Date(mcursor.getLong(4));
                        result.add(mgroup);
                    } else {
                        groupName = mcursor.getString(1);
                        continue;
                    }
                }
            } catch (Exception e) {
                // A failed group query is logged, and the method carries on with whatever rows
                // were already read.
                Logger.error("BleDbState", "Exception ", e);
            } finally {
                if (mcursor != null) mcursor.close();
            }
            viewGroupedProjects = new ArrayList<>();

            // type 0 loads both kinds, 3 only smart measures and 2 only picture references; any
            // other type returns group entries alone.
            if (type == 0 || type == 3) {
                //load smart measures
                if (!isSearch) {
                    try {
                        if (groupId != null && !groupId.isEmpty()) {
                            smartCursor = db.rawQuery("Select _id,measure,meta,unit,measure_name,imagename,comment,timestamp,timestamp_modified,group_id FROM smart_measure" + " WHERE group_id= ?", new String[]{groupId.trim()});
                        } else {
                            // Without a groupId only ungrouped rows are loaded, those with NULL or
                            // empty group_id; grouped items appear through their group entries
                            // instead.
                            smartCursor = db.rawQuery("Select _id,measure,meta,unit,measure_name,imagename,comment,timestamp,timestamp_modified,group_id FROM smart_measure" + " WHERE group_id is NULL or group_id=''", null);
                        }

                        while (smartCursor.moveToNext()) {
                            AllProjectModel intent = new AllProjectModel();
                            // Smart measures are tagged type 3. Columns are read by position, so
                            // the select list order must stay as written.
                            intent.type = 3;
                            intent.id = smartCursor.getString(0);
                            intent.data = smartCursor.getString(1);
                            intent.name = smartCursor.getString(4);
                            intent.imageName = smartCursor.getString(5);
                            intent.updatedDate = new java.sql.Date(smartCursor.getLong(8));
                            intent.createdDate = new java.sql.Date(smartCursor.getLong(7));
                            intent.groupId = smartCursor.getString(9);
                            intent.groupName = groupName;
                            viewGroupedProjects.add(intent);
                        }
                    } catch (Exception e) {
                        Logger.error("BleDbState", "Exception ", e);
                    } finally {
                        if (smartCursor != null) smartCursor.close();
                    }
                }
            }

            if (type == 0 || type == 2) {
                //load picture refernce
                try {
                    if (groupId != null && !groupId.isEmpty()) {
                        pictureCursor = db.rawQuery("Select _id, project_name, sf_height, sf_width, json, timestamp, timestamp_modified, imagename, ca_image_name, group_id, meta FROM picture_reference" + " WHERE group_id= ?", new String[]{groupId.trim()});
                    } else {
                        pictureCursor = db.rawQuery("Select _id, project_name, sf_height, sf_width, json, timestamp, timestamp_modified, imagename, ca_image_name, group_id, meta FROM picture_reference" + " WHERE group_id is NULL or group_id=''", null);
                    }

                    while (pictureCursor.moveToNext()) {
                        AllProjectModel intent = new AllProjectModel();
                        // Picture references are tagged type 2. The json column fills data, and
                        // meta comes from the last selected column.
                        intent.type = 2;
                        intent.id = pictureCursor.getString(0);
                        intent.name = pictureCursor.getString(1);
                        intent.data = pictureCursor.getString(4);
                        intent.meta = pictureCursor.getString(10);
                        intent.caImageName = pictureCursor.getString(8);
                        intent.updatedDate = new java.sql.Date(pictureCursor.getLong(6));
                        intent.createdDate = new java.sql.Date(pictureCursor.getLong(5));
                        intent.groupId = pictureCursor.getString(9);
                        intent.groupName = groupName;
                        viewGroupedProjects.add(intent);
                    }
                } catch (Exception e) {
                    Logger.error("BleDbState", "Exception ", e);
                } finally {
                    if (pictureCursor != null) pictureCursor.close();
                }
            }
            // Groups and items are sorted separately with different comparators, so the
            // groups-before-items order survives sorting.
            if (!result.isEmpty()) {
                Collections.sort(result, new GroupComparator(this));
            }
            if (!viewGroupedProjects.isEmpty()) {
                Collections.sort(viewGroupedProjects, new ProjectComparator(this));
                result.addAll(viewGroupedProjects);
            }

        } finally {
            // The one database handle is closed here, after each cursor has been closed in its own
            // finally block.
            if (db != null) db.close();
        }

        return result;
    }

    public void saveList(Object args) {
        // This unchecked cast checks only that the payload is a List; element types are not
        // verified until the task reads them.
        final List<MeasurementInfo> info = (List<MeasurementInfo>) args;

        handler.post(new SaveListTask(this, info));
    }

    public void saveMeasurement(Object args) {
        MeasurementDetail detail = (MeasurementDetail) args;
        handler.post(new SaveMeasurementTask(this, detail));
    }

    public void saveAllMeasurements(Object arg1) {
        List<MeasurementDetail> details = (List<MeasurementDetail>) arg1;
        handler.post(new SaveAllMeasurementsTask(this, details));
    }

    public void saveMeasurementInfo(Object args) {
        MeasurementInfo detail = (MeasurementInfo) args;
        handler.post(new SaveMeasurementInfoTask(this, detail));
    }

    public void saveInfo(Object args) {
        MeasurementInfo detail = (MeasurementInfo) args;
        handler.post(new SaveInfoTask(this, detail));
    }

    public void updateMeasurementById(Object args) {
        // Unboxing to int means a null payload throws NullPointerException here, on the caller's
        // thread, rather than in the task.
        int id = (Integer) args;
        handler.post(new UpdateMeasurementByIdTask(this, id));
    }

    public void updateMeasurement(Object args) {
        MeasurementDetail detail = (MeasurementDetail) args;
        handler.post(new UpdateMeasurementTask(this, detail));
    }

    public void updateDetail(Object args) {
        MeasurementDetail detail = (MeasurementDetail) args;
        handler.post(new UpdateDetailTask(this, detail));
    }

    public void removeMeasurement(Object args) {
        // Same unboxing as updateMeasurementById: a null payload fails here before any task is
        // queued.
        int id = (Integer) args;
        handler.post(new RemoveMeasurementTask(this, id));
    }

    public final void flush() {
        handler.post(new FlushTask(this));
    }

    public void deleteById(Object id) {
        // Kept as Integer, so a null id is passed on to the task unchanged.
        Integer projId = (Integer) id;
        handler.post(new DeleteByIdTask(this, projId));
    }

    public final void deleteMeasurementById(Object id) {
        Integer measurementId = (Integer) id;
        handler.post(new DeleteMeasurementByIdTask(this, measurementId));
    }

    public final void deleteGroupById(Object id) {
        Integer id2 = (Integer) id;
        handler.post(new DeleteGroupByIdTask(this, id2));
    }

    public void deleteProject(Object args) {
        String args2 = (String) args;
        handler.post(new DeleteProjectTask(this, args2));
    }

    public final void removeGroup(Object args) {
        String group = (String) args;
        handler.post(new RemoveGroupTask(this, group));
    }

    public void deleteGroup(Object id) {
        String sqlId = (String) id;
        handler.post(new DeleteGroupTask(this, sqlId));
    }

    public final void deleteMeasurements(Object project) {
        String id = (String) project;
        handler.post(new DeleteMeasurementsTask(this, id));
    }

    public void renameGroup(Object groupName) {
        final String name = (String) groupName;
        handler.post(new RenameGroupTask(this, name));
    }

    public void refresh() {
        handler.post(new RefreshTask(this));
    }

    /**
     * Like every poster in this class, it returns as soon as the task is queued, without waiting
     * for it to run.
     */
    public void reload() {
        handler.post(new ReloadTask(this));
    }
}
