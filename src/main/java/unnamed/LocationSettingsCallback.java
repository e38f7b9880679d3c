package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * Location is needed to find the laser distance meter: the secondary (first) button opens the
 * location settings when location is off (reason 0), the meter being looked for again when the
 * screen is back, or asks for the permission (reason 1, request 123).
 */
public class LocationSettingsCallback implements ActivityViewCallback {
    public final MeasurementDetailActivity activity;
    public final int reason;

    public LocationSettingsCallback(MeasurementDetailActivity activity, int reason) {
        this.activity = activity;
        this.reason = reason;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
        if (reason == 0) {
            activity.needsBleAccessDialog = true;
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
