package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * The editor asks to leave after saving: the save is started, and the screen closes when it is
 * done.
 */
public class ExitRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public ExitRunnable(CreatePhotoMarkupActivity.JsBridge bridge) {
        this.activity = (CreatePhotoMarkupActivity) bridge.context;
    }

    @Override
    public void run() {
        activity.showSaveDialogIfReady();
    }
}
