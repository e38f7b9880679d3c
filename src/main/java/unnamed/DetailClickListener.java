/*
 * Forwards detail clicks from a MeasureAdapter list to the owning MeasurementDetailActivity, which
 * shows its options for the clicked detail.
 */
package unnamed;

import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

public class DetailClickListener implements MeasureAdapter.Listener {
    public final MeasurementDetailActivity activity;

    public DetailClickListener(MeasurementDetailActivity measurementDetailActivity) {
        this.activity = measurementDetailActivity;
    }

    @Override
    public void onDetailClick(MeasurementDetail measurementDetail, View view) {
        // A null detail is ignored, and the view argument is not used in either case.
        if (measurementDetail != null) {
            MeasurementDetailActivity.accessShowMeasurementOptions(this.activity, measurementDetail);
        }
    }
}
