/*
 * Run with a bridge whose context is a CreatePhotoMarkupActivity, it calls that activity's
 * showSaveDialogIfReady.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * The editor asks to save.
 */
public class SavePromptRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public SavePromptRunnable(CreatePhotoMarkupActivity.JsBridge bridge) {
        // The cast throws if the bridge's context is not a CreatePhotoMarkupActivity.
        this.activity = (CreatePhotoMarkupActivity) bridge.context;
    }

    @Override
    public void run() {
        activity.showSaveDialogIfReady();
    }
}
