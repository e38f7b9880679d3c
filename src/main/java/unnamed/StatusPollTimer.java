package unnamed;

import android.os.CountDownTimer;

/**
 * Redraws the tool list every period while the list shows, so that statuses that age, such as a
 * rotary laser's last-seen dot, stay current. Ticks do nothing.
 */
public class StatusPollTimer extends CountDownTimer {
    public final ToolListFragment fragment;

    public StatusPollTimer(final ToolListFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        if (fragment.isResumed()) {
            ToolListFragment.getAdapter(fragment).notifyDataSetChanged();
            ToolListFragment.callRefreshSortVisibility(fragment);
            ToolListFragment.setPollTimer(fragment, new StatusPollTimer(fragment, 5000L, 5000L).start());
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
