package unnamed;

import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Cancels the search for the laser distance meter: with the sheet closed, its timeout does
 * nothing.
 */
public class BottomSheetCancelClick implements View.OnClickListener {
    public final MeasurementDetailActivity activity;

    public BottomSheetCancelClick(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MeasurementDetailActivity.accessCollapseBottomSheet(activity);
        activity.hideLoading();
    }
}
