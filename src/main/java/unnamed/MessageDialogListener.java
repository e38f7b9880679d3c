/*
 * MessageDialog callback for CreatePhotoMarkupActivity in which only the primary button acts, by
 * calling the activity's disconnectBle; the secondary button and a cancel just leave the dialog
 * closed.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * The question whether to drop the laser distance meter: confirmed, it is disconnected.
 */
public class MessageDialogListener implements ActivityViewCallback {
    public final CreatePhotoMarkupActivity activity;

    public MessageDialogListener(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        // Runs after the dialog is dismissed, and uses the activity given at construction rather
        // than the current one passed in.
        activity.disconnectBle();
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
