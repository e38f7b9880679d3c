package unnamed;

import android.os.CountDownTimer;
import android.widget.ProgressBar;

import com.telsatix.toolconnect.SplashActivity;

/**
 * Fills the splash progress bar one step per tick, then moves on to the next screen unless the
 * splash screen has already done so.
 */
public class CountdownTimer extends CountDownTimer {
    public final SplashActivity activity;
    /**
     * The progress shown so far, in steps of the bar's maximum.
     */
    public final int[] progress;

    public CountdownTimer(SplashActivity activity, long millisInFuture, long countDownInterval, int[] progress) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        ProgressBar progressBar = SplashActivity.getProgressBar(activity);
        progress[0]++;
        progressBar.setProgress(Math.min(progress[0], progressBar.getMax()));
    }

    @Override
    public void onFinish() {
        if (!activity.isFinishing()) {
            SplashActivity.startNavigation(activity);
        }
    }
}
