package unnamed;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.telsatix.ble.service.ServiceConnector;

/**
 * Answer of one light in the schedule report: the schedule read is kept in the model, a light
 * read counts, and the report goes on with the next light on the main thread.
 */
public class ScheduleReadCallback extends ServiceConnector.SimpleOperationStatusListener {
    public final ToolListFragment fragment;
    public final String macAddress;
    public final CountDownTimer timer;
    public final ScheduleModel model;
    public final ArrayMap<String, String> lights;

    public ScheduleReadCallback(ToolListFragment fragment, String macAddress, CountDownTimer timer, ScheduleModel model,
                                ArrayMap<String, String> lights) {
        this.fragment = fragment;
        this.macAddress = macAddress;
        this.timer = timer;
        this.model = model;
        this.lights = lights;
    }

    @Override
    public void onOperationFinished(byte[] result) {
        model.setSchedule(result);
    }

    @Override
    public void onOperationFinished(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            timer.cancel();
            if (lights.remove(macAddress) != null) {
                if (success) {
                    ToolListFragment.incrementProcessedCount(fragment);
                }
                ToolListFragment.callReadScheduleLights(fragment, lights, model);
            }
        });
    }
}
