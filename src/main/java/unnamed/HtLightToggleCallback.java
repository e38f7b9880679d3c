package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.service.ServiceConnector;

import java.util.Map;

/**
 * Answer of the HT light that the all-lights on/off run sent its command to (the first target,
 * as toggleLights picks it): the light leaves the targets, a success is counted, and the list
 * redraws.
 */
public class HtLightToggleCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final ToolListFragment fragment;

    public HtLightToggleCallback(ToolListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOperationFinished(boolean success) {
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
            }
        });
    }
}
