/*
 * Click handler that, whatever view is clicked, only writes a debug log entry saying no
 * OK-confirmation listener is set; the stored dialog is never read.
 */
package unnamed;

import android.view.View;

import com.telsatix.ble.log.AndroidLog;

public class AcknowledgmentClickListener implements View.OnClickListener {
    public final MessageDialog dialogFragment;

    public AcknowledgmentClickListener(MessageDialog dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {
        AndroidLog.d("TC - AcknowledgmentDialogFragment", "NO LISTENER SET FOR OK CONFIRMATION!");
    }
}
