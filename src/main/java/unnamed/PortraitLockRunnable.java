/*
 * When run, locks the bridge's activity to portrait orientation.
 */
package unnamed;

import android.content.pm.ActivityInfo;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * The editor keeps the screen in portrait.
 */
public class PortraitLockRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public PortraitLockRunnable(CreatePhotoMarkupActivity.JsBridge bridge) {
        // The bridge's context has to be a CreatePhotoMarkupActivity; any other context fails this
        // cast with ClassCastException when the runnable is built.
        this.activity = (CreatePhotoMarkupActivity) bridge.context;
    }

    @Override
    public void run() {
        // Sensor portrait allows upright or upside-down portrait as the device turns.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
