package unnamed;

import android.os.CountDownTimer;

/**
 * Gives up on a light of the all-lights on/off run that did not answer in time, and goes on with
 * the next one. Ticks do nothing.
 */
public class LightTimeoutTimer extends CountDownTimer {
    public final ToolListFragment fragment;
    public final ToolDevice device;
    public final boolean turnOn;

    public LightTimeoutTimer(final ToolListFragment fragment, final long millisInFuture, final long countDownInterval,
                             final ToolDevice device, final boolean turnOn) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.device = device;
        this.turnOn = turnOn;
    }

    @Override
    public void onFinish() {
        if (ToolListFragment.getOperationTargets(fragment).remove(device.getMacAddress()) != null) {
            fragment.toggleLights(turnOn);
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
