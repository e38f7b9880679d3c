package unnamed;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * "Share feedback" after a thumbs up opens the app's store page.
 */
public class ThumbsUpListener implements ConfirmDialog.DialogListener {
    public final HomeActivity activity;

    public ThumbsUpListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFeedbackRequested(String tag, ConfirmDialog dialog) {
        activity.openStoreRatingPage();
    }

    @Override
    public void onDismissed(String tag, ConfirmDialog dialog) {
        // nothing to do here
    }
}
