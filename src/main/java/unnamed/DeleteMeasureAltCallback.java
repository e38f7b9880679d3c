package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

/**
 * Confirmed, the measurement is removed from the group (one of several).
 */
public class DeleteMeasureAltCallback extends DeleteMeasureCallback {
    public DeleteMeasureAltCallback(MeasurementDetailActivity activity, MeasurementDetail detail) {
        super(activity, detail);
    }
}
