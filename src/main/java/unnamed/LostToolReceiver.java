package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsatix.toolconnect.home.HomeActivity;

/**
 * A tool marked as lost is in range again: the tool list shows its new state.
 */
public class LostToolReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public LostToolReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ToolListFragment toolList = (ToolListFragment) activity.supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        if (toolList != null) {
            toolList.refreshList();
        }
    }
}
