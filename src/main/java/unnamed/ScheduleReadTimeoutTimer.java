package unnamed;

import android.os.CountDownTimer;
import android.util.ArrayMap;

/**
 * Gives up reading the schedule of the light first in the list when it did not answer in time,
 * and goes on with the next light. Ticks do nothing.
 */
public class ScheduleReadTimeoutTimer extends CountDownTimer {
    public final ToolListFragment fragment;
    public final ArrayMap<String, String> lights;
    public final ScheduleModel model;
    public final String macAddress;

    public ScheduleReadTimeoutTimer(final ToolListFragment fragment, final long millisInFuture, final long countDownInterval,
                                    final ArrayMap<String, String> lights, final ScheduleModel model) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.lights = lights;
        this.model = model;
        this.macAddress = lights.keyAt(0);
    }

    @Override
    public void onFinish() {
        if (lights.remove(macAddress) != null) {
            ToolListFragment.callReadScheduleLights(fragment, lights, model);
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
