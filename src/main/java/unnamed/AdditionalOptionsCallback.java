/*
 * Routes a click in a measurement group's menu to the activity by the clicked item's key.
 */
package unnamed;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * The measurement group's menu: rename, share (export) or delete the group.
 */
public class AdditionalOptionsCallback implements OptionsDialog.Listener {
    public final MeasurementDetailActivity activity;

    public AdditionalOptionsCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionClick(int position, AllProjectModel model) {
        // The project is read from the activity; the model argument is not used.
        AllProjectModel project = MeasurementDetailActivity.accessProject(activity);
        // The cast expects OptionItem entries, and the position must match their order in the
        // menu.
        String key = ((OptionItem) MeasurementDetailActivity.accessOptionItems(activity).get(position)).key;
        if ("RENAME".equals(key)) {
            activity.showFileRename(project, activity.getString(R.string.rename_file));
        } else if ("SHARE".equals(key)) {
            // Sharing goes ahead only when the write permission check returns true.
            if (MeasurementDetailActivity.accessHasWriteStoragePermission(activity)) {
                MeasurementDetailActivity.accessShowShareDialog(activity);
            }
        } else if ("DELETE".equals(key)) {
            // A key matching none of the three leaves the click without effect.
            activity.showDeleteFileConfirm(project);
        }
    }
}
