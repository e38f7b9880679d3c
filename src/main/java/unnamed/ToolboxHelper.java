package unnamed;

import android.widget.TextView;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;

/**
 * The tool box header of the home screen: the list/map toggle and the number of tools.
 */
public class ToolboxHelper {
    public final HomeActivity activity;

    public ToolboxHelper(HomeActivity activity) {
        this.activity = activity;
    }

    public void show() {
        HomeActivity.setToolBoxVisible(true);
    }

    public void updateCount(int count) {
        TextView countView = activity.findViewById(R.id.toolbox_count);
        countView.setText(activity.getResources().getQuantityString(R.plurals.toolbox_count, count, count));
    }
}
