package unnamed;

import android.view.View;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * Cancels the search for the laser distance meter: with the sheet closed, its timeout does
 * nothing.
 */
public class BottomSheetCancelListener implements View.OnClickListener {
    public final CreatePhotoMarkupActivity activity;

    public BottomSheetCancelListener(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hideBottomSheet();
        activity.hideLoading();
    }
}
