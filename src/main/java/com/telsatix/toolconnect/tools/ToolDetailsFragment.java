package com.telsatix.toolconnect.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telsatix.ble.BLEParameters;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;

import unnamed.DrillConfigFragment;
import unnamed.ToolDevice;
import unnamed.ToolLiveConfigFragment;

/**
 * The tool screen HomeActivity opens for a tool that has no screen of its own (drills, batteries,
 * tags, connectors): name, type and range, renaming, and locating, and for drills and impact
 * drivers their live configuration. A rename made offline is kept as pending and the callback
 * given at creation is run, so the name goes to the cloud once the network is back.
 */
public class ToolDetailsFragment extends ToolControlFragment {
    public Runnable nameChangedCallback;
    public TextView nameText;
    public TextView statusText;
    public EditText nameField;

    public static ToolDetailsFragment newInstance(String macAddress, Runnable nameChangedCallback) {
        ToolDetailsFragment fragment = new ToolDetailsFragment();
        Bundle arguments = new Bundle();
        putMacAddressExtra(arguments, macAddress);
        fragment.setArguments(arguments);
        fragment.nameChangedCallback = nameChangedCallback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToolConnectApplication.getServiceClient(requireContext()).inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool_screen, container, false);
        nameText = view.findViewById(R.id.tool_name);
        statusText = view.findViewById(R.id.tool_status);
        nameField = view.findViewById(R.id.tool_name_field);
        ((TextView) view.findViewById(R.id.tool_type)).setText(getDeviceTypeName(getDevice()));
        view.findViewById(R.id.tool_rename_button).setOnClickListener(v -> rename(nameField.getText().toString().trim()));
        view.findViewById(R.id.tool_locate_button).setOnClickListener(v -> onLocateClicked());
        View configButton = view.findViewById(R.id.tool_config_button);
        configButton.setVisibility(BLEParameters.isDrillImpact(getDevice().getToolModel()) ? View.VISIBLE : View.GONE);
        configButton.setOnClickListener(v -> openConfig());
        showDevice();
        return view;
    }

    @Override
    public void onDeviceUpdated(ToolDevice updatedDevice) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::showDevice);
        }
    }

    public final void showDevice() {
        if (nameText == null) {
            return;
        }
        nameText.setText(getDevice().getName());
        statusText.setText(isDeviceOnline() ? R.string.tool_details_in_range : R.string.tool_details_out_of_range);
    }

    /**
     * An empty name is refused. Online the new name goes to the cloud at once; offline it waits
     * in the pending set.
     */
    public final void rename(String name) {
        if (name.isEmpty()) {
            nameField.setError(getString(R.string.tool_details_name_empty));
            return;
        }
        ToolDevice device = getDevice();
        device.setName(name);
        serviceConnector.updateDeviceShadow(device);
        if (serviceConnector.isConnectedToInternet()) {
            serviceConnector.sendThingDisplayNameUpdate(device);
        } else {
            ((HomeActivity) requireActivity()).settings.addPendingNameUpdate(device.getMacAddress());
            if (nameChangedCallback != null) {
                nameChangedCallback.run();
            }
        }
        nameField.setText("");
        showDevice();
    }

    /**
     * The live configuration goes over this screen: honey-badger impact drivers have a screen of
     * their own, other drills and impact drivers the drill one.
     */
    public final void openConfig() {
        Fragment config = BLEParameters.isHoneyBadger(getDevice().getProductType())
                ? ToolLiveConfigFragment.newInstance(getMacAddress2()) : DrillConfigFragment.newInstance(getMacAddress2());
        getParentFragmentManager().beginTransaction().add(R.id.content_fragment, config, "TAG_FRAGMENT_TOOL_CONFIG")
                .hide(this).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }
}
