/*
 * Adds nothing to GroupNameCallback; it only ties that callback to the measurement screen.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * The measurement group's new name.
 */
public class RenameFileCallback extends GroupNameCallback {
    public RenameFileCallback(MeasurementDetailActivity activity) {
        super(activity);
    }
}
