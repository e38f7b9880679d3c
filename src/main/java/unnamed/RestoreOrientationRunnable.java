/*
 * Given a bridge whose context is a CreatePhotoMarkupActivity, sets that activity back to
 * sensor-driven portrait or landscape according to its orientationMode.
 */
package unnamed;

import android.content.pm.ActivityInfo;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * The editor lets the screen turn with the picture's orientation again.
 */
public class RestoreOrientationRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public RestoreOrientationRunnable(CreatePhotoMarkupActivity.JsBridge bridge) {
        this.activity = (CreatePhotoMarkupActivity) bridge.context;
    }

    @Override
    public void run() {
        // orientationMode 1 picks sensor portrait; any other value picks sensor landscape.
        activity.setRequestedOrientation(activity.orientationMode == 1
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
