package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * Bluetooth is off: the primary button asks to switch it on (request 10, then the meter is looked
 * for again), the secondary one opens the Bluetooth settings.
 */
public class PermissionDialogListener implements ActivityViewCallback {
    public final CreatePhotoMarkupActivity activity;

    public PermissionDialogListener(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10);
    }

    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
