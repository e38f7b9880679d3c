package unnamed;

import android.os.CountDownTimer;

import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * Makes a light that is not connected flash once the countdown ends. Ticks do nothing.
 */
public class IdentifyLightTimer extends CountDownTimer {
    public final ToolControlFragment fragment;

    public IdentifyLightTimer(final ToolControlFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        if (fragment.isAdded()) {
            fragment.startLocatingArea();
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
