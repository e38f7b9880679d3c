/*
 * Reacts to the confirm dialog shown from the home activity. A feedback request launches the
 * feedback activity, while dismissal does nothing.
 */
package unnamed;

import android.content.Intent;

import com.telsatix.toolconnect.FeedBackViewActivity;
import com.telsatix.toolconnect.home.HomeActivity;

public class OpenFeedbackListener implements ConfirmDialog.DialogListener{

    public final HomeActivity activity;

    public OpenFeedbackListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFeedbackRequested(String tag, ConfirmDialog dialog) {
        // Explicit intent for FeedBackViewActivity, started with the home activity as its context.
        Intent intent = new Intent(activity,FeedBackViewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onDismissed(String tag, ConfirmDialog dialog){
        // nothing to do here
    }

}
