package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * Asks for feedback when a screen reports a finished job and feedback is due.
 */
public class FeedbackReceiver extends BroadcastReceiver {
    public final HomeActivity activity;
    public final ToolListFragment fragment;

    public FeedbackReceiver(HomeActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    /**
     * For the tool list: its HomeActivity is looked up when the broadcast comes.
     */
    public FeedbackReceiver(ToolListFragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HomeActivity activity = this.activity != null ? this.activity : (HomeActivity) fragment.getActivity();
        if (activity.shouldShowFeedback()) {
            activity.showFeedbackDialog(activity.getFragmentManager());
        }
    }
}
