package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * The unsaved-changes question on leaving the editor: the primary button leaves without saving,
 * the secondary one saves and then leaves.
 */
public class ErrorDialogCallback implements ActivityViewCallback {
    public final CreatePhotoMarkupActivity activity;

    public ErrorDialogCallback(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        activity.finish();
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
        activity.showSaveDialogIfReady();
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
