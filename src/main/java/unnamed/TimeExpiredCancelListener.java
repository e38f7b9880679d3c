package unnamed;

import android.content.DialogInterface;

/**
 * The waiting-time dialog was cancelled: the screen stops waiting for the time to run out.
 */
public class TimeExpiredCancelListener implements DialogInterface.OnCancelListener {
    public final LightControlFragment fragment;

    public TimeExpiredCancelListener(LightControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.timeExpiredCallback = null;
    }
}
