/*
 * A MessageDialog callback whose three methods are all empty, so each button press or cancel only
 * closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * An error message; nothing follows it.
 */
public class MessageDialogCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;

    public MessageDialogCallback(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing to do: MessageButtonListener has already dismissed the dialog before calling this.
     */
    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
