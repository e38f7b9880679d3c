package unnamed;

import android.content.IntentFilter;
import android.widget.CompoundButton;

import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * The connection side of a laser distance meter's screen: the meter's connection switch and
 * state, kept in step with the connection broadcasts (BleConnectionReceiver) while the screen is
 * in front. A connect the screen started counts as reconnecting until its result comes, and a
 * drop reported meanwhile leaves the state alone.
 */
public abstract class BleLdmFragment extends ToolControlFragment {
    public DeviceRepository deviceStore;
    public CompoundButton connectionSwitch;
    public boolean connected = false;
    public boolean reconnecting = false;
    public final BleConnectionReceiver connectionReceiver = new BleConnectionReceiver(this);

    public static ToolDevice getDevice(BleLdmFragment fragment) {
        return fragment.getDevice();
    }

    public static CompoundButton getConnectionSwitch(BleLdmFragment fragment) {
        return fragment.connectionSwitch;
    }

    public static void setConnectedState(BleLdmFragment fragment, boolean connected) {
        fragment.connected = connected;
        fragment.onConnectedStateChanged();
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    /**
     * Shows the state in connected.
     */
    public abstract void onConnectedStateChanged();

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BLE_CONNECTION_OPEN_EVENT");
        filter.addAction("BLE_CONNECTION_CLOSE_EVENT");
        BroadcastManager.getInstance(requireContext().getApplicationContext()).registerReceiver(connectionReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        BroadcastManager.getInstance(requireContext().getApplicationContext()).unregisterReceiver(connectionReceiver);
    }
}
