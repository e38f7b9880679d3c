/*
 * Lists the tools from the device repository by name and hands a tapped tool to the home activity.
 * The list is rebuilt in full whenever the view is created or a device update arrives. The tools
 * list and the adapter rows share one order, so a click position indexes straight into tools.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolControlFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Drawer screen "Tool settings": the user's tools; picking one opens its tool screen, where its
 * settings are. It is opened without a tool, so its arguments carry no MAC address and device
 * updates refresh the list instead of a single tool.
 */
public class ToolSettingsFragment extends ToolControlFragment {
    @Inject
    public AppSettings appSettings;

    public ListView listView;
    public View emptyView;
    /**
     * Mirrors the rows on screen in the same order; it is cleared and refilled on each refresh,
     * never edited in place.
     */
    public final List<ToolDevice> tools = new ArrayList<>();

    public ToolSettingsFragment() {
        // Setting an empty Bundle here means getArguments returns a Bundle, not null, even when
        // the caller passes no arguments.
        setArguments(new Bundle());
        // Replaces the inherited update listener. Any device change rebuilds the whole list on the
        // UI thread, because refreshList touches views.
        deviceUpdateListener = updatedDevice -> {
            // With no activity, meaning the fragment is detached, the update is dropped; the next
            // onCreateView rebuilds the list anyway.
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::refreshList);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the injected fields are already set when the
        // superclass's onCreate runs.
        ToolConnectApplication.getServiceClient(requireContext()).inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool_settings, container, false);
        listView = view.findViewById(R.id.tool_settings_list);
        emptyView = view.findViewById(R.id.tool_settings_empty);
        // position indexes tools directly. This holds only because the adapter's names were built
        // from tools in the same order. For example, a tap on the second row opens tools.get(1).
        listView.setOnItemClickListener((parent, item, position, id) ->
                ((HomeActivity) requireActivity()).onDeviceConnect(null, tools.get(position)));
        refreshList();
        return view;
    }

    public final void refreshList() {
        // Before onCreateView, or when no view exists, there is nothing to fill, so early device
        // updates are ignored here.
        if (listView == null) {
            return;
        }
        // Rebuilding from the repository each time keeps duplicates or removed devices from
        // lingering between refreshes.
        tools.clear();
        tools.addAll(deviceRepository.getDevices());
        List<String> names = new ArrayList<>();
        for (ToolDevice tool : tools) {
            names.add(tool.getName());
        }
        // A new adapter is set on every refresh rather than updating the old one.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        // With zero tools the empty view shows. With, say, two tools it is hidden and two rows
        // appear.
        emptyView.setVisibility(tools.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
