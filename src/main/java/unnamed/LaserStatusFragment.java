/*
 * Lists a rotary laser's drop and disturbance events with their counts, redrawn whenever the
 * service connector reports an update for this page's MAC address. onCreate injects the connector;
 * onCreateView builds the list over eventLines, registers for updates and draws once;
 * onDestroyView unregisters. Updates may arrive on another thread, so each one is posted to the
 * main thread before showStatus runs. showStatus merges both event lists, sorts them newest first
 * and rewrites eventLines in place.
 */
package unnamed;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirex.bledevicelib.requestresponse.RotaryLaser;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.tools.ToolControlFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The status page of a rotary laser's screen: the drop and disturbance events the laser reported
 * while its screen was open (RotaryLaserDetailsFragment collects them), newest first, with their
 * counts. It redraws on every update of the laser.
 */
public class LaserStatusFragment extends ToolControlFragment implements DeviceUpdateListener {
    public TextView dropCountText;
    public TextView disturbanceCountText;
    public View emptyView;
    public ArrayAdapter<String> eventAdapter;
    /**
     * The adapter reads this same list, so showStatus refills it in place instead of replacing it.
     */
    public final List<String> eventLines = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToolConnectApplication.getComponent(requireContext()).inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_laser_status, container, false);
        dropCountText = view.findViewById(R.id.laser_status_drop_count);
        disturbanceCountText = view.findViewById(R.id.laser_status_disturbance_count);
        emptyView = view.findViewById(R.id.laser_status_events_empty);
        eventAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, eventLines);
        ((ListView) view.findViewById(R.id.laser_status_events)).setAdapter(eventAdapter);
        // Removed again in onDestroyView.
        serviceConnector.addDeviceUpdateListener(this);
        // Drawn at once, so the page does not wait for the next update to show its events.
        showStatus();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        serviceConnector.removeDeviceUpdateListener(this);
    }

    @Override
    public void onDeviceUpdated(Device device) {
        // Skips updates for other devices and those that arrive while the fragment has no
        // activity.
        if (getActivity() != null && device.getMacAddress().equals(getMacAddress())) {
            getActivity().runOnUiThread(this::showStatus);
        }
    }

    public final void showStatus() {
        // Nothing is drawn before onCreateView has made the adapter, or when the device is missing
        // or is not a RotaryDevice.
        if (eventAdapter == null || !isAdded() || !(getDevice() instanceof RotaryDevice)) {
            return;
        }
        RotaryDevice laser = (RotaryDevice) getDevice();
        // This is a copy, so sorting never reorders the laser's own lists.
        List<RotaryLaser.DisturbanceEvent> events = new ArrayList<>(laser.getDropEvents());
        events.addAll(laser.getDisturbanceEvents());
        // Comparing b to a puts newer events first, and a missing time counts as 0: times 300,
        // none and 100 come out as 300, 100, none.
        events.sort((a, b) -> Long.compare(time(b), time(a)));

        dropCountText.setText(getString(R.string.laser_status_drops, laser.getDropEvents().size()));
        disturbanceCountText.setText(getString(R.string.laser_status_disturbances, laser.getDisturbanceEvents().size()));
        eventLines.clear();
        for (RotaryLaser.DisturbanceEvent event : events) {
            // A missing time gives an empty string; otherwise the date and time use the user's
            // formats.
            String when = event.time == null ? "" : DateFormat.getDateFormat(requireContext()).format(event.time)
                    + " " + DateFormat.getTimeFormat(requireContext()).format(event.time);
            eventLines.add(getString(event.eventType == RotaryLaser.DisturbanceEvent.EVENT_TYPE_DROP
                    ? R.string.laser_status_drop_event : R.string.laser_status_disturbance_event, when, event.duration));
        }
        eventAdapter.notifyDataSetChanged();
        emptyView.setVisibility(eventLines.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static long time(RotaryLaser.DisturbanceEvent event) {
        return event.time == null ? 0 : event.time.getTime();
    }
}
