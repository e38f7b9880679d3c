package unnamed;

import com.telsatix.toolconnect.htas.models.MeasurementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Code 17. Inserts each measurement group; answers whether all went in.
 */
public class SaveListTask extends ProjectTask {
    public final List<MeasurementInfo> infos;

    public SaveListTask(UnlockedSaveHandler owner, List<MeasurementInfo> infos) {
        super(owner, 17);
        // Copied here, on the sender's thread, which may go on changing its list.
        this.infos = new ArrayList<>(infos);
    }

    @Override
    public Object work(ProjectDatabaseHelper helper) throws Exception {
        boolean saved = true;
        for (MeasurementInfo info : infos) {
            saved &= helper.insertMeasurementInfo(info) > 0;
        }
        return saved;
    }
}
