/*
 * Routes a click in a markup's menu to the activity by the clicked item's key.
 */
package unnamed;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * The markup's menu: rename it, export (share) its picture or delete it.
 */
public class ActionListListener implements OptionsDialog.Listener {
    public final PhotomarkupDetailActivity activity;

    public ActionListListener(PhotomarkupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionClick(int position, AllProjectModel model) {
        // The project comes from the activity, not from the model argument.
        AllProjectModel project = PhotomarkupDetailActivity.getProject(activity);
        // The position indexes the activity's file action items, so the menu must list them in the
        // same order.
        String key = PhotomarkupDetailActivity.getFileActionItems(activity).get(position).key;
        if ("RENAME".equals(key)) {
            activity.showRenameDialog(project, activity.getString(R.string.rename_file));
        } else if ("SHARE".equals(key)) {
            // Sharing goes ahead only when the permission check returns true; otherwise this click
            // does nothing further here.
            if (PhotomarkupDetailActivity.checkStoragePermission(activity)) {
                PhotomarkupDetailActivity.showSaveDialog(activity);
            }
        } else if ("DELETE".equals(key)) {
            // A key matching none of the three leaves the click without effect.
            PhotomarkupDetailActivity.confirmDelete(activity, project);
        }
    }
}
