/*
 * Handles both answers of the location services dialog shown over a ToolControlFragment, and
 * closes the dialog in each case.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;

import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * The location services prompt raised by a tool screen: OK opens the location settings.
 */
public class HomeStateListener implements ServiceListener.ServiceDialogListener {
    public final ToolControlFragment fragment;

    public HomeStateListener(ToolControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationSettingsRequested(String tag, ServiceListener dialog) {
        // The settings screen is started from the fragment before the dialog is dismissed. The tag
        // argument is not used in either answer.
        fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        dialog.dismissDialog();
    }

    @Override
    public void onLocationDismissed(String tag, ServiceListener dialog) {
        dialog.dismissDialog();
    }
}
