/*
 * Ignores every tick and, once the whole duration has elapsed, clears the host HomeActivity's
 * lost-tool flag through its static setter. If the timer is cancelled first, onFinish does not run
 * and the flag keeps its value.
 */
package unnamed;

import android.os.CountDownTimer;

import com.telsatix.toolconnect.home.HomeActivity;

public class HomeCountdownTimer extends CountDownTimer {
    public final HomeActivity activity;

    public HomeCountdownTimer(final HomeActivity activity, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        HomeActivity.setLostToolFlag(activity, false);
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
