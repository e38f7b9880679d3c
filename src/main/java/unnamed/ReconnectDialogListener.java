/*
 * Dialog callbacks for the photo markup creation screen. Only the primary button acts, by starting
 * a new scan; the secondary button and activity events do nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * The laser distance meter was not found: confirmed, it is looked for again.
 */
public class ReconnectDialogListener implements ActivityViewCallback {
    public final CreatePhotoMarkupActivity activity;

    public ReconnectDialogListener(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        // The scan is started on the activity held here, not the one passed in.
        activity.startScan();
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
