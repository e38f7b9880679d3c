package unnamed;

import android.os.CountDownTimer;

/**
 * Gives up on a tool of the enable-all run that did not answer in time, and goes on with the next
 * one. Ticks do nothing.
 */
public class EnableTimeoutTimer extends CountDownTimer {
    public final ToolListFragment fragment;
    public final ToolDevice device;

    public EnableTimeoutTimer(final ToolListFragment fragment, final long millisInFuture, final long countDownInterval,
                              final ToolDevice device) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.device = device;
    }

    /**
     * Only a tool still waiting for its answer moves the run on, so a late answer and the timeout
     * never both do.
     */
    @Override
    public void onFinish() {
        if (ToolListFragment.getOperationTargets(fragment).remove(device.getMacAddress()) != null) {
            next();
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }

    public void next() {
        ToolListFragment.callEnableNextDevice(fragment);
    }
}
