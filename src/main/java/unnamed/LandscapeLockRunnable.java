/*
 * Locks the markup editor to landscape, either way up as the sensor decides. It is built from the
 * page's bridge, whose context must be the editor activity or the cast fails.
 */
package unnamed;

import android.content.pm.ActivityInfo;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * The editor keeps the screen in landscape.
 */
public class LandscapeLockRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public LandscapeLockRunnable(CreatePhotoMarkupActivity.JsBridge bridge) {
        this.activity = (CreatePhotoMarkupActivity) bridge.context;
    }

    @Override
    public void run() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
