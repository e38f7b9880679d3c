package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth was turned on or off: the tool list redraws the tools' connection states.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    public final ToolListFragment fragment;

    public BluetoothStateReceiver(ToolListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isAdded()) {
            ToolListFragment.getAdapter(fragment).notifyDataSetChanged();
            ToolListFragment.callRefreshSortVisibility(fragment);
        }
    }
}
