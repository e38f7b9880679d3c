package unnamed;

import android.content.Intent;
import android.provider.Settings;

import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * The no-internet alert of a tool screen: OK opens the network settings.
 */
public class ActionAlertListener implements ConfirmDialog.DialogListener {
    public final ToolControlFragment fragment;

    public ActionAlertListener(ToolControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFeedbackRequested(String tag, ConfirmDialog dialog) {
        fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    @Override
    public void onDismissed(String tag, ConfirmDialog dialog) {
        // nothing to do here
    }
}
