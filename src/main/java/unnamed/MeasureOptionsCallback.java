/*
 * Handles a choice in one measurement's options menu. It finds the measurement whose id matches
 * the model's groupKey in the activity's project, then routes the chosen item's key to measuring
 * again, renaming or deleting. A click whose measurement is no longer in the project does nothing.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

import java.util.List;

/**
 * The menu of one measurement (model.groupKey holds its id): measure it again, rename it or
 * delete it.
 */
public class MeasureOptionsCallback implements OptionsDialog.Listener {
    public final MeasurementDetailActivity activity;
    public final List<OptionItem> items;

    public MeasureOptionsCallback(MeasurementDetailActivity activity, List<OptionItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onOptionClick(int position, AllProjectModel model) {
        MeasurementDetail detail = null;
        for (MeasurementDetail candidate : MeasurementDetailActivity.accessProject(activity).measurements) {
            // The loop does not stop at a match, so with duplicate ids the last one in the list is
            // used; measurements without an id never match.
            if (candidate.getId() != null && candidate.getId().equals(model.groupKey)) {
                detail = candidate;
            }
        }
        if (detail == null) {
            return;
        }
        // position indexes items, so the list has to be in the order the menu shows; a key other
        // than the three below leads to no action.
        String key = items.get(position).key;
        if ("UPDATE".equals(key)) {
            MeasurementDetailActivity.accessShowMeasurementKeyboard(activity, detail);
        } else if ("RENAME".equals(key)) {
            MeasurementDetailActivity.accessShowRenameMeasureDialog(activity, detail);
        } else if ("DELETE".equals(key)) {
            activity.deleteMeasurement(detail);
        }
    }
}
