/*
 * A one-shot delay on a tool control screen that ends by asking the fragment to locate the tool.
 */
package unnamed;

import android.os.CountDownTimer;

import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * Locates the connected tool once the countdown ends. Ticks do nothing.
 */
public class IdentifyCountdownTimer extends CountDownTimer {
    public final ToolControlFragment fragment;

    public IdentifyCountdownTimer(final ToolControlFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        // The timer can still fire after the fragment has left its activity; the isAdded check
        // skips locating in that case, so a detached fragment is never used.
        if (fragment.isAdded()) {
            fragment.locateDevice();
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
