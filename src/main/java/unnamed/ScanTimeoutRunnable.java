/*
 * Works for either a photo markup or a measurement activity, whichever constructor was used; when
 * the search sheet is still visible and no device is connected, it closes the sheet, hides the
 * loading indicator and shows a reconnect dialog. Each constructor sets one activity field and
 * leaves the other null, and run branches on which is set.
 */
package unnamed;

import android.view.View;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;
import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;

/**
 * The search for the laser distance meter is over: unless it got connected or was cancelled (its
 * sheet closed) meanwhile, the sheet closes and the user is asked whether to try again.
 */
public class ScanTimeoutRunnable implements Runnable {
    public final CreatePhotoMarkupActivity photoActivity;
    public final MeasurementDetailActivity measurementActivity;

    public ScanTimeoutRunnable(CreatePhotoMarkupActivity activity) {
        this.photoActivity = activity;
        this.measurementActivity = null;
    }

    public ScanTimeoutRunnable(MeasurementDetailActivity activity) {
        this.photoActivity = null;
        this.measurementActivity = activity;
    }

    @Override
    public void run() {
        if (photoActivity != null) {
            // Returns early when the activity is finishing, already connected, or its sheet is
            // null or not VISIBLE (INVISIBLE counts as closed), so a timeout that fires late
            // changes nothing.
            if (photoActivity.isFinishing() || photoActivity.isBleConnected() || !isShown(photoActivity.bottomSheetView)) {
                return;
            }
            photoActivity.hideBottomSheet();
            photoActivity.hideLoading();
            photoActivity.showBleReconnectDialog();
        } else {
            // Same checks for the measurement screen, whose sheet collapse and dialog are reached
            // through its static access methods.
            if (measurementActivity.isFinishing() || measurementActivity.isBleConnected() || !isShown(measurementActivity.bottomSheetView)) {
                return;
            }
            MeasurementDetailActivity.accessCollapseBottomSheet(measurementActivity);
            measurementActivity.hideLoading();
            MeasurementDetailActivity.accessShowBleReconnectDialog(measurementActivity);
        }
    }

    public static boolean isShown(View sheet) {
        return sheet != null && sheet.getVisibility() == View.VISIBLE;
    }
}
