package unnamed;

import android.os.CountDownTimer;

/**
 * Ends a slope move of the rotary settings screen that the laser stopped reporting progress on:
 * each reported step restarts the timer, and when it runs out the progress dialog goes and the
 * controls show the last reported state.
 */
public class SliderTimer extends CountDownTimer {
    public final RotarySettingsFragment fragment;

    public SliderTimer(RotarySettingsFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        fragment.sliderTimerRunning = false;
        fragment.hideProgress();
        fragment.refreshUi();
    }
}
