package unnamed;

import com.telsatix.toolconnect.htas.models.MeasurementDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Code 31. Adds the measurements to their groups; answers whether every group was found.
 */
public class SaveAllMeasurementsTask extends ProjectTask {
    public final List<MeasurementDetail> details;

    public SaveAllMeasurementsTask(UnlockedSaveHandler owner, List<MeasurementDetail> details) {
        super(owner, 31);
        // Copied here, on the sender's thread, which may go on changing its list.
        this.details = new ArrayList<>(details);
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        return helper.addDetails(details);
    }
}
