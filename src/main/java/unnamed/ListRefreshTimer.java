package unnamed;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Ends a tool list refresh that got no answer in time: the pull-to-refresh spinner and the
 * progress bar stop. Ticks do nothing.
 */
public class ListRefreshTimer extends CountDownTimer {
    public final ToolListFragment fragment;

    public ListRefreshTimer(final ToolListFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.isRefreshing = false;
        if (fragment.refreshLayout != null && fragment.refreshLayout.isRefreshing()) {
            fragment.refreshLayout.setRefreshing(false);
        }
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
