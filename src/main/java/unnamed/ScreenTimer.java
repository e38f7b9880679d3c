package unnamed;

import android.os.CountDownTimer;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens' timers: ticks do nothing unless a timer says otherwise, and the end is
 * handled only while the screen is still added.
 */
public abstract class ScreenTimer<F extends Fragment> extends CountDownTimer {
    public final F fragment;

    public ScreenTimer(F fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (fragment.isAdded()) {
            onEnd();
        }
    }

    public abstract void onEnd();
}
