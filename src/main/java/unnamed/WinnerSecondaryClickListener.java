package unnamed;

import android.view.View;

/**
 * Default for the winner dialog's secondary button: closes the dialog.
 */
public class WinnerSecondaryClickListener implements View.OnClickListener {
    public final WinnerDialog dialog;

    public WinnerSecondaryClickListener(WinnerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
