package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * "Mark tool as lost" confirmed: the tool is marked lost, now, on the cloud while a progress
 * dialog shows. Success returns to the tool list; a failure tells that the network is
 * unavailable.
 */
public class LostToolDialogListener implements ConfirmDialog.DialogListener {
    public final ToolControlFragment fragment;

    public LostToolDialogListener(ToolControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFeedbackRequested(String tag, ConfirmDialog dialog) {
        fragment.showLostToolDialog();
        fragment.serviceConnector.markToolAsLost(fragment.getMacAddress(), System.currentTimeMillis() / 1000,
                success -> new Handler(Looper.getMainLooper()).post(() -> {
                    fragment.dismissLostToolDialog();
                    if (!fragment.isAdded()) {
                        return;
                    }
                    if (success) {
                        fragment.lostToolCallbacks.onProgressDismiss();
                    } else {
                        fragment.showUnavailableDialog();
                    }
                }));
    }

    @Override
    public void onDismissed(String tag, ConfirmDialog dialog) {
        // nothing to do here
    }
}
