package unnamed;

import android.os.CountDownTimer;

/**
 * Ends the scan for a new tool when no tool was saved in time, and asks whether to stop
 * searching. Ticks do nothing.
 */
public class ScanCountdownTimer extends CountDownTimer {
    public final AddToolFragment fragment;

    public ScanCountdownTimer(final AddToolFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        if (fragment.scanning) {
            fragment.stopScan();
        }
        fragment.showCancelDialog();
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
