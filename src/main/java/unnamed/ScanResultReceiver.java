package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The new tool was saved: the scan stops and the add tool screen is done.
 */
public class ScanResultReceiver extends BroadcastReceiver {
    public final AddToolFragment fragment;

    public ScanResultReceiver(AddToolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.stopScan();
        fragment.finishScan();
    }
}
