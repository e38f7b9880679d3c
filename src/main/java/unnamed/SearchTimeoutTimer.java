package unnamed;

import android.os.CountDownTimer;

import com.telsatix.toolconnect.R;

/**
 * Gives up the community search for a tool when no answer came in time. Ticks do nothing.
 */
public class SearchTimeoutTimer extends CountDownTimer {
    public final ToolLocationFragment fragment;

    public SearchTimeoutTimer(final ToolLocationFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.isTimedOut = true;
        fragment.dismissProgress();
        if (fragment.isAdded()) {
            fragment.showMessageDialog(fragment.getString(R.string.community_search_timeout));
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
