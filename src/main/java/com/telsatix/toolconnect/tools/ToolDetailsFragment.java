package com.telsatix.toolconnect.tools;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;

import java.util.Calendar;
import java.util.Date;

import unnamed.ConfirmDialog;
import unnamed.DrillConfigFragment;
import unnamed.ToolDevice;
import unnamed.ToolLiveConfigFragment;

/**
 * The tool screen HomeActivity opens for a tool that has no screen of its own (drills, batteries,
 * tags, connectors): name, type and range, renaming, and locating, and for drills and impact
 * drivers their live configuration. A rename made offline is kept as pending and the callback
 * given at creation is run, so the name goes to the cloud once the network is back. The tool's
 * actions go through the connector: identify, enable or disable (disabling asks first), disable
 * if out of range, lend until a date and reclaim, mark as lost, and unpair.
 */
public class ToolDetailsFragment extends ToolControlFragment {
    public Runnable nameChangedCallback;
    public TextView nameText;
    public TextView statusText;
    public EditText nameField;
    public CheckBox enabledCheck;
    public CheckBox tetherCheck;
    public TextView loanText;
    public View reclaimButton;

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
        view.findViewById(R.id.tool_identify_button).setOnClickListener(v -> runIdentifyTimer());
        enabledCheck = view.findViewById(R.id.tool_enabled_check);
        enabledCheck.setOnClickListener(v -> onEnabledClicked());
        tetherCheck = view.findViewById(R.id.tool_tether_check);
        tetherCheck.setOnClickListener(v -> onTetherClicked());
        loanText = view.findViewById(R.id.tool_loan_text);
        view.findViewById(R.id.tool_lend_button).setOnClickListener(v -> showLendDialog());
        reclaimButton = view.findViewById(R.id.tool_reclaim_button);
        reclaimButton.setOnClickListener(v -> serviceConnector.reclaim(getMacAddress(), onMainThread(this::onLoanResult)));
        view.findViewById(R.id.tool_lost_button).setOnClickListener(v -> trackLostTool());
        view.findViewById(R.id.tool_unpair_button).setOnClickListener(v -> confirm(R.string.BUTTON_LABEL_UNPAIR, R.string.UNPAIR_TOOL, this::unpair));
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
        ToolDevice device = getDevice();
        enabledCheck.setChecked(device.isEnabled());
        tetherCheck.setChecked(device.isTethered());
        loanText.setText(device.mLoaned ? getString(R.string.lend_confirm_to_label, device.getLoanedTo()) : "");
        reclaimButton.setVisibility(device.mLoaned ? View.VISIBLE : View.GONE);
    }

    /** The connector's answer, on the main thread while the screen is shown. */
    public final ServiceConnector.OperationStatusListener onMainThread(ServiceConnector.OperationStatusListener listener) {
        return success -> new Handler(Looper.getMainLooper()).post(() -> {
            if (isAdded()) {
                listener.onOperationFinished(success);
            }
        });
    }

    /** A yes/no question; yes runs the action. */
    public final void confirm(int title, int message, Runnable action) {
        showColorDialog(title, message, R.string.yes, R.string.no, new ConfirmDialog.DialogListener() {
            @Override
            public void onFeedbackRequested(String tag, ConfirmDialog dialog) {
                action.run();
            }

            @Override
            public void onDismissed(String tag, ConfirmDialog dialog) {
                showDevice();
            }
        }, "TAG_FRAGMENT_TOOL_ACTION");
    }

    /** Enabling goes at once; disabling is confirmed first. The tool's new state is kept and sent to the cloud. */
    public final void onEnabledClicked() {
        boolean enable = enabledCheck.isChecked();
        if (enable) {
            serviceConnector.enable(getMacAddress(), onMainThread(success -> onEnableResult(true, success)));
        } else {
            confirm(R.string.enable_disable_action_label, R.string.confirm_disable_tool,
                    () -> serviceConnector.disable(getMacAddress(), onMainThread(success -> onEnableResult(false, success))));
        }
    }

    public final void onEnableResult(boolean enabled, boolean success) {
        if (success) {
            getDevice().setEnabled(enabled);
            serviceConnector.updateDeviceShadow(getDevice());
        }
        showDevice();
    }

    /** A loan, or its end, that the tool took goes to the tool's record on the cloud, as the tool now holds it. */
    public final void onLoanResult(boolean success) {
        if (success) {
            serviceConnector.updateDeviceShadow(getDevice());
        }
        showDevice();
    }

    /** The tool disables itself when out of range for the connector's timeouts, or no longer. */
    public final void onTetherClicked() {
        ServiceConnector.OperationStatusListener listener = onMainThread(success -> {
            if (success) {
                getDevice().setTethered(tetherCheck.isChecked());
                serviceConnector.updateDeviceShadow(getDevice());
            }
            showDevice();
        });
        if (tetherCheck.isChecked()) {
            serviceConnector.tether(getMacAddress(), listener);
        } else {
            serviceConnector.unTether(getMacAddress(), listener);
        }
    }

    /** Asks for the borrower and the return date, then confirms them before the tool is lent. */
    public final void showLendDialog() {
        View form = getLayoutInflater().inflate(R.layout.dialog_lend, null);
        new AlertDialog.Builder(requireContext()).setTitle(R.string.lend_dialog_title).setView(form)
                .setPositiveButton(R.string.lend, (dialog, which) -> {
                    String name = ((EditText) form.findViewById(R.id.lend_name)).getText().toString().trim();
                    DatePicker date = form.findViewById(R.id.lend_date);
                    Calendar due = Calendar.getInstance();
                    due.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
                    if (!name.isEmpty()) {
                        confirmLend(name, due.getTime());
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The loan is tethered, so the connector sets the reminder for the return date (seconds to
     * the connector).
     */
    public final void confirmLend(String name, Date due) {
        java.text.DateFormat format = DateFormat.getDateFormat(requireContext());
        String summary = getString(R.string.lend_confirm_to_label, name) + "\n"
                + getString(R.string.lend_confirm_on_label, format.format(new Date())) + "\n"
                + getString(R.string.lend_confirm_expire_label, format.format(due));
        new AlertDialog.Builder(requireContext()).setTitle(R.string.lend_dialog_title).setMessage(summary)
                .setPositiveButton(R.string.lend, (dialog, which) -> serviceConnector.loan(getMacAddress(), name,
                        due.getTime() / 1000L, true, false, onMainThread(this::onLoanResult)))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The tool leaves the cloud and the phone; the tool list shows again. The screen stops
     * following the tool, whose removal the connector announces as an update without a tool.
     */
    public final void unpair() {
        serviceConnector.removeDeviceUpdateListener(deviceUpdateListener);
        ProgressDialog progress = ProgressDialog.show(requireContext(), null, getString(R.string.UNPAIRING_TOOL_MESSAGE));
        serviceConnector.decommission(getMacAddress(), new ServiceConnector.OperationStatusListener() {
            @Override
            public void onOperationFinished(boolean success) {
                onOperationFinished((Object) success);
            }

            @Override
            public void onOperationFinished(byte[] result) {
                onOperationFinished((Object) false);
            }

            @Override
            public void onOperationFinished(Object result) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    progress.dismiss();
                    if (isAdded() && Boolean.TRUE.equals(result)) {
                        ((HomeActivity) requireActivity()).returnToToolList(ToolDetailsFragment.this);
                    } else if (isAdded()) {
                        serviceConnector.addDeviceUpdateListener(deviceUpdateListener);
                        showDevice();
                        showUnavailableDialog();
                    }
                });
            }
        });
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
                ? ToolLiveConfigFragment.newInstance(getMacAddress()) : DrillConfigFragment.newInstance(getMacAddress());
        getParentFragmentManager().beginTransaction().add(R.id.content_fragment, config, "TAG_FRAGMENT_TOOL_CONFIG")
                .hide(this).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }
}
