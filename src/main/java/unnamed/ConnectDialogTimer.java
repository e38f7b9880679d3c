package unnamed;

import android.os.CountDownTimer;

/**
 * Closes the "connecting to server" dialog of the tool list, whose dismissal checks Bluetooth and
 * location, and loads the tool list from the cloud. Ticks do nothing.
 */
public class ConnectDialogTimer extends CountDownTimer {
    public final ToolListFragment fragment;

    public ConnectDialogTimer(final ToolListFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        if (ToolListFragment.getMaterialDialog(fragment) != null) {
            ToolListFragment.getMaterialDialog(fragment).dismiss();
        }
        if (fragment.isAdded()) {
            fragment.refreshFromServer();
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
