package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

import java.util.Map;

/**
 * Answer of the HT light that the all-lights on/off run sent its command to (the first target,
 * as toggleLights picks it): the light leaves the targets, a success is counted, the list redraws
 * and the run goes on with the next light, as LightToggleCallback's does. Only its first report counts.
 */
public class HtLightToggleCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final ToolListFragment fragment;
    public final boolean turnOn;
    public boolean answered;

    public HtLightToggleCallback(ToolListFragment fragment, boolean turnOn) {
        this.fragment = fragment;
        this.turnOn = turnOn;
    }

    @Override
    public void onOperationFinished(boolean success) {
        // the connector reports a command sent without a held link twice: the light is answered once
        if (answered) {
            return;
        }
        answered = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            Map targets = ToolListFragment.getOperationTargets(fragment);
            if (!targets.isEmpty()) {
                targets.remove(targets.keySet().iterator().next());
                if (success) {
                    ToolListFragment.incrementProcessedCount(fragment);
                }
            }
            if (fragment.isAdded()) {
                ToolListFragment.getAdapter(fragment).notifyDataSetChanged();
                fragment.toggleLights(turnOn);
            }
        });
    }
}
