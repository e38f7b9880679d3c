/*
 * A click only writes a debug log entry under a fixed tag; onClick never touches the stored
 * WinnerDialog, so the click has no effect on the dialog itself.
 */
package unnamed;

import android.view.View;

import com.telsatix.ble.log.AndroidLog;

// Default OK handler; only logs that no listener was set.
public class WinnerDialogOkListener implements View.OnClickListener {
    public final WinnerDialog dialog;

    public WinnerDialogOkListener(final WinnerDialog winnerDialog) {
        dialog = winnerDialog;
    }

    @Override
    public void onClick(final View v) {
        final String tag = "TC - WinnerDialog";
        final String message = "NO LISTENER SET FOR OK CONFIRMATION!";
        AndroidLog.d(tag, message);
    }
}
