/*
 * A receiver bound to one of two activities, the other reference left null. DATA_FINISHED passes
 * the VAL2 string to the bound activity's handler; OPERATION_FINISHED becomes a connection open or
 * close intent with the same BLE_ADDRESS, handed straight to that activity's connectionReceiver
 * rather than broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;
import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * The laser distance meter's reading: OPERATION_FINISHED says whether it could be read (VAL1),
 * DATA_FINISHED brings a value as {characteristic_uuid, characteristic_value} JSON (VAL2).
 */
public class OperationReceiver extends BroadcastReceiver {
    public final CreatePhotoMarkupActivity photoActivity;
    public final MeasurementDetailActivity measurementActivity;

    public OperationReceiver(CreatePhotoMarkupActivity activity) {
        this.photoActivity = activity;
        this.measurementActivity = null;
    }

    public OperationReceiver(MeasurementDetailActivity activity) {
        this.photoActivity = null;
        this.measurementActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if ("DATA_FINISHED".equals(action)) {
            // Null if the extra is missing; passed on unchanged either way.
            String json = intent.getStringExtra("VAL2");
            if (photoActivity != null) {
                photoActivity.onCharacteristicChange(json);
            } else {
                measurementActivity.handleBleCharacteristic(json);
            }
        } else if ("OPERATION_FINISHED".equals(action)) {
            // A missing VAL1 counts as false, so it is reported as a closed connection.
            Intent connection = new Intent(intent.getBooleanExtra("VAL1", false)
                    ? "BLE_CONNECTION_OPEN_EVENT" : "BLE_CONNECTION_CLOSE_EVENT");
            connection.putExtra("BLE_ADDRESS", intent.getStringExtra("BLE_ADDRESS"));
            if (photoActivity != null) {
                // Calling onReceive directly delivers the event at once on this receiver's thread,
                // without going through the system.
                photoActivity.connectionReceiver.onReceive(context, connection);
            } else {
                measurementActivity.connectionReceiver.onReceive(context, connection);
            }
        }
    }
}
