/*
 * Shows a rotary laser's diagnostics page: name, connection status, a manual power toggle, battery
 * and temperature taken through the detector link, a last-seen row, the paired-detector row, and a
 * list of info items. onCreateView binds the views and click handlers, builds the info list,
 * registers for device updates, and starts a chain of BLE reads for the firmware, hardware and
 * software revisions that fills that list. onDeviceUpdated is called by the update listener, from
 * onResume and at the end of onCreateView, and redraws the page for the matching MAC address. A
 * renamed tool is saved locally and sent at once when online; otherwise the MAC is queued and a
 * connectivity receiver sends the queued names once a network is back.
 */
package com.telsatix.toolconnect.htas.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.util.ByteUtils;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.localization.Country;
import com.telsatix.toolconnect.tools.ToolControlFragment;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.blelib.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import unnamed.DeviceTasks;
import unnamed.DetectorStatus;
import unnamed.DetectorStatusLookup;
import unnamed.RotarySettingsFragment;
import unnamed.MainLooperExecutor;
import unnamed.InfoItemAdapter;
import unnamed.InfoItem;
import unnamed.InfoItemClickListener;
import unnamed.FontProvider;
import unnamed.AnalyticsLogger;
import unnamed.InstructionManualFragment;
import unnamed.ToolDevice;
import unnamed.AppSettings;
import unnamed.NetworkStateListener;
import unnamed.EditNameDialog;
import unnamed.FutureWrapper;
import unnamed.RotaryDevice;
import unnamed.RotaryLaserDetailsFragment;
import unnamed.StateCallback;
import unnamed.DetectorPairFragment;
import unnamed.ServiceListener;

/**
 * Handles clicks on the manual, RTC date and signal strength rows, and device updates; the two
 * service event callbacks are left empty.
 */
public class RotaryLaserDiagnosticsContentFragment extends ToolControlFragment implements InfoItemClickListener, DeviceUpdateListener, ServiceListener.EventCallback, NetworkStateListener.RotaryCallback {

    /**
     * Injected in onCreate; supplies the queued name-update MACs and the selected country used for
     * the temperature unit.
     */
    @Inject
    public AppSettings deviceManager;
    /**
     * Used only by showInstructionManual to log that the manual was opened.
     */
    @Inject
    public AnalyticsLogger analytics2;
    public TextView nameText;
    /**
     * Set to false each time the name dialog opens and to true by its negative button; setToolName
     * returns early while it is true, so a cancelled edit is never saved.
     */
    public boolean nameEditCanceled;
    public TextView statusText;
    public TextView powerStatusText;
    public TextView batteryPercentText;
    public ImageView batteryIcon;
    public ImageView connectionIcon;
    public ToggleButton powerToggle;
    public TextView temperatureText;
    public View batteryRow;
    public View batteryDivider;
    public ImageView lastSeenIcon;
    public View retryView;
    public TextView lastSeenText;
    public ImageView detectorImage;
    public ImageView detectorIcon;
    public TextView detectorNameText;
    public View detectorRow;
    public TextView detectorUnpairButton;
    /**
     * Read from the arguments in onCreateView; onDeviceUpdated ignores updates whose MAC differs
     * from it.
     */
    public String macAddress2;
    /**
     * Non-null only while registered, which lets registerUpdateReceiver skip a second registration
     * and lets unregisterUpdateReceiver skip when nothing is registered.
     */
    public UpdateReceiver networkReceiver;
    public InfoItemAdapter adapter;
    /**
     * The same list is handed to the adapter, so setting an item's value and calling
     * notifyDataSetChanged updates its row.
     */
    public List<InfoItem> infoItems;
    /**
     * Set through setListener and may stay null, in which case clicks on the RTC date and signal
     * strength rows do nothing.
     */
    public StateCallback listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so deviceManager and analytics2 are set before
        // anything else runs; the MAC argument is put back through putMacAddressExtra, and a null
        // arguments bundle throws here.
        ToolConnectApplication.getComponent(getContext()).inject(this);
        ToolControlFragment.putMacAddressExtra(getArguments(), getArguments().getString("toolconnect.ble.device_mac_address"));
        super.onCreate(savedInstanceState);
    }


    @Override
    public void registerUpdateReceiver() {
        // MAC addresses whose new display name is still waiting to be sent.
        HashSet<String> pendingDevices = deviceManager.getPendingNameUpdates();

        // Registers only when no receiver is registered yet and at least one name is queued; a
        // null or empty set registers nothing.
        if (networkReceiver == null && pendingDevices != null && pendingDevices.size() > 0) {
            AndroidLog.d("RotaryDiagnostics", "****Registering Network Status change listener......");
            networkReceiver = new UpdateReceiver();
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // The receiver is registered on the activity. It is unregistered in UpdateReceiver,
            // after the queued names have been sent, or when this fragment is destroyed.
            getActivity().registerReceiver(networkReceiver, networkFilter);
        }
    }

    @Override
    public void onDeviceUpdated(Device device) {
        // A detached fragment has no context, and the getString calls below would throw.
        if (getContext() == null) {
            return;
        }

        // Updates for other devices, or for devices that are not RotaryDevice, leave the page
        // unchanged.
        if (device.getMacAddress().equals(macAddress2) && device instanceof RotaryDevice) {
            for (InfoItem item : infoItems) {
                // The row is found by its localized title, the same string createInfoItems gave
                // it.
                if (item.title.equals(getString(R.string.rotary_laser_details_item_title_first_pair))) {
                    item.value = device.getFirstPairDate();
                }
            }
            updateLastSeen();
            updateDetectorState();
            refreshPowerState();
            RotaryDevice rotaryDevice = (RotaryDevice) device;

            // Null when no detector status is known for this laser.
            DetectorStatus statusForDevice = DetectorStatusLookup.find(getMacAddress());
            // Shown as off only when the laser reports off and the detector status does not report
            // the tool connected; a connected tool counts as on even if isPoweredOn is false.
            if (!rotaryDevice.isPoweredOn() && (statusForDevice == null || !statusForDevice.isToolConnected())) {
                powerStatusText.setText(R.string.power_off);
                powerToggle.setChecked(false);
            } else {
                powerStatusText.setText(R.string.power_on);
                powerToggle.setChecked(true);
            }
            // Offline, the toggle is disabled and drawn at half opacity; online it is enabled at
            // full opacity.
            if (!isDeviceOnline()) {
                powerToggle.setEnabled(false);
                powerToggle.setAlpha(0.5f);
            } else {
                powerToggle.setEnabled(true);
                powerToggle.setAlpha(1f);
            }

            // Battery and temperature are read only when the detector status reports the tool
            // connected, and the device is then cast to ToolDevice.
            if (statusForDevice != null && statusForDevice.isToolConnected()) {
                ToolDevice toolDevice = (ToolDevice) device;
                int batteryLife = toolDevice.getBatteryLevel();

                // The format gives the number followed by a percent sign, e.g. 80 becomes "80%".
                batteryPercentText.setText(String.format("%s%%", batteryLife));

                // Thresholds are exclusive: 80 shows three bars, 60 two, 30 one, 10 none; 0 or
                // less also shows no bars and clears the percent text.
                if (batteryLife > 75) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_three_bars_no_fill);
                } else if (batteryLife > 50) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_two_bars_no_fill);
                } else if (batteryLife > 25) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_one_bars_no_fill);
                } else if (batteryLife > 0) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_no_bars_no_fill);
                } else {
                    batteryIcon.setImageResource(R.drawable.ic_battery_no_bars_no_fill);
                    batteryPercentText.setText("");
                }

                // For the United States the raw value is shown with an F suffix; elsewhere it is
                // taken as Fahrenheit and converted, e.g. 212 gives 5 * 180 / 9 = 100 and is shown
                // as "100.00 °C" with the default locale's decimal mark.
                if (Country.UNITED_STATES.getCode().equalsIgnoreCase(deviceManager.getCountry().getCode())) {
                    temperatureText.setText(toolDevice.getTemperature() + "F");

                } else {
                    float temperatureInF = toolDevice.getTemperature();
                    float temperatureInC = (5 * (temperatureInF - 32)) / 9;
                    temperatureText.setText(String.format("%.2f \u00B0C", temperatureInC));
                }
            } else {
                // With no tool connection the crossed-out battery icon is shown and both battery
                // and temperature text are blanked.
                batteryIcon.setImageResource(R.drawable.ic_battery_x);
                batteryPercentText.setText("");
                temperatureText.setText("");
            }

            // When the laser is not connected the list keeps its old values and the adapter is not
            // notified.
            if (!rotaryDevice.isConnected()) {
                return;
            }
            //Dynamic updates of RTC Date/Time, Signal Strength and Battery Life
            for (InfoItem item : infoItems) {
                // Rows are matched with contains on the title, unlike the exact match in
                // onInfoItemClicked.
                if (item.title.contains(getString(R.string.rotary_laser_battery_life_title))) {
                    item.value = rotaryDevice.getBatteryLife() + "%";
                } else if (item.title.contains(getString(R.string.rotary_laser_rtc_date_title))) {
                    item.value = "" + rotaryDevice.getRtcDate();
                } else if (item.title.contains(getString(R.string.rotary_laser_signal_strength_title))) {
                    item.value = "" + rotaryDevice.getSignalStrength();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStringEvent(String event, ServiceListener iCommEventListener) {
    }

    @Override
    public void onOtherEvent(String event, ServiceListener iCommEventListener) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addDeviceUpdateListener in onCreateView, so no update reaches views that no
        // longer exist.
        serviceConnector.removeDeviceUpdateListener(this);
    }

    @Override
    public void onDestroy() {
        // The receiver is registered on the activity and can outlive the view, so it is released
        // here rather than in onDestroyView.
        unregisterUpdateReceiver();
        super.onDestroy();
    }

    private void unregisterUpdateReceiver() {
        FragmentActivity activity = getActivity();
        // Skips when nothing is registered or the fragment is detached; clearing the field
        // afterwards allows a later registration and prevents a second unregister, which the
        // platform rejects with an exception.
        if (networkReceiver != null && activity != null) {
            activity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Builds nine rows in a fixed order; onDeviceUpdated, the BLE read chain and onInfoItemClicked
     * find rows by these titles. getDeviceInfo() is cast to RotaryDevice for the battery, RTC and
     * signal rows, so any other device type throws here.
     */
    public final List<InfoItem> createInfoItems() {
        List<InfoItem> items = new ArrayList<>();
        InfoItem pairDateItem = new InfoItem(getString(R.string.rotary_laser_details_item_title_first_pair), getDeviceInfo().getFirstPairDate());
        items.add(pairDateItem);
        InfoItem modelItem = new InfoItem(getString(R.string.rotary_laser_details_item_title_model), getDeviceInfo().getModelNumber());
        items.add(modelItem);
        InfoItem firmwareItem = new InfoItem(getString(R.string.rotary_laser_details_item_title_firmware), getDeviceInfo().getFirmwareVersion());
        items.add(firmwareItem);
        InfoItem appItem = new InfoItem(getString(R.string.details_item_app_version), getDeviceInfo().getBleFirmwareVersion());
        items.add(appItem);
        InfoItem hardWareItem = new InfoItem(getString(R.string.details_item_hw_version), getDeviceInfo().getHardwareRevision());
        items.add(hardWareItem);
        // Battery life gets a percent sign, e.g. 75 becomes "75%".
        InfoItem lifeItem = new InfoItem(getString(R.string.rotary_laser_battery_life_title), ((RotaryDevice) getDeviceInfo()).getBatteryLife() + "%");
        items.add(lifeItem);
        // String concatenation turns the RTC value into text, and a null value becomes "null".
        InfoItem rtcItem = new InfoItem(getString(R.string.rotary_laser_rtc_date_title), "" + ((RotaryDevice) getDeviceInfo()).getRtcDate());
        // Only the RTC date and signal strength rows get a chevron and are marked clickable; their
        // clicks go to the StateCallback.
        rtcItem.showChevron = true;
        rtcItem.clickable = true;
        items.add(rtcItem);
        InfoItem signalItem = new InfoItem(getString(R.string.rotary_laser_signal_strength_title), ((RotaryDevice) getDeviceInfo()).getSignalStrength() + "");
        signalItem.showChevron = true;
        signalItem.clickable = true;
        items.add(signalItem);
        // The manual row has a title only; onInfoItemClicked opens the instruction manual for it.
        InfoItem userManualItem = new InfoItem(getString(R.string.rotary_laser_details_item_title_view_manual));
        items.add(userManualItem);

        return items;
    }

    /**
     * Sets only the enabled state; the dimmed alpha for offline is set in onDeviceUpdated.
     */
    public final void refreshPowerState() {
        if (isDeviceOnline()) {
            powerToggle.setEnabled(true);
        } else {
            powerToggle.setEnabled(false);
        }

        setDeviceIcon(connectionIcon);

        // A connected laser shows the OK status; otherwise the base class's locate label is shown.
        String status = getDevice().isConnected() ? getString(R.string.rotary_laser_status_ok) : getLocateLabel();
        statusText.setText(status);
    }

    public final void updateDetectorState() {
        // Without a device there is nothing to draw, and the detector views keep their last state.
        if (getDevice() == null) {
            return;
        }

        // No detector address means unpaired: the unpair button is hidden and the row is styled as
        // a pair prompt in the pair color, which is also the case that the row's click handler
        // opens the pair screen for.
        if (getDevice().getDetectorAddress() == null) {
            detectorUnpairButton.setVisibility(View.GONE);
            detectorRow.setBackgroundResource(R.color.rotary_laser_text_color);
            detectorNameText.setText(R.string.rotary_laser_details_detector_pair_title);
            detectorImage.setImageResource(R.drawable.ic_listing_rotary);
            detectorIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_add_desktop_shortcut));
            detectorIcon.setColorFilter(getActivity().getResources().getColor(R.color.rotary_listing_icon_pair), PorterDuff.Mode.SRC_ATOP);
            detectorImage.setColorFilter(getActivity().getResources().getColor(R.color.rotary_listing_icon_pair), PorterDuff.Mode.SRC_ATOP);
            detectorNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.rotary_listing_icon_pair));
        } else {
            // Paired: the unpair button is shown and the row uses the flat card background with
            // the unpair tint.
            detectorUnpairButton.setVisibility(View.VISIBLE);
            detectorNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.rotary_laser_text_color));
            detectorIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_user_add_gray_12dp));

            detectorRow.setBackgroundResource(R.color.card_item_flat_big);
            detectorIcon.setColorFilter(getActivity().getResources().getColor(R.color.rotary_listing_icon_unpair), PorterDuff.Mode.SRC_ATOP);
            DetectorStatus statusForDevice = DetectorStatusLookup.find(getMacAddress());
            // The check-mark image appears only when the laser is connected and the detector
            // status reports the detector connected; otherwise the rotary listing image is shown,
            // with the detector name in both cases.
            if (getDevice().isConnected() && (statusForDevice != null && statusForDevice.isDetectorConnected())) {
                detectorNameText.setText(getDevice().getDetectorName());
                detectorImage.setImageResource(R.drawable.ic_done_icon);
            } else {
                detectorNameText.setText(getDevice().getDetectorName());
                detectorImage.setImageResource(R.drawable.ic_listing_rotary);
            }
            detectorImage.setColorFilter(getActivity().getResources().getColor(R.color.rotary_listing_icon_unpair), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The stored laser could not be changed (unpairing the detector): says so and redraws the
     * detector row from the laser this page holds.
     */
    public final void handleDeviceUpdateFailure(ToolDevice device) {
        Log.e("RotaryDiagnostics", "Failed to update " + device.getMacAddress());
        showToast(getString(R.string.rotary_laser_update_failed));
        updateDetectorState();
    }

    public final void showEditNameDialog() {
        // Clears a cancel left over from a previous dialog, so this edit can be saved.
        nameEditCanceled = false;
        // setToolName is the result callback; the current name and the repository's devices are
        // passed to the dialog.
        EditNameDialog editNameDialog = EditNameDialog.newInstance(getString(R.string.edit_tool_name_title), this::setToolName, getDevice().getName(), deviceRepository.getDevices());
        editNameDialog.setPositiveClickListener(view -> editNameDialog.dismiss());
        // The cancel flag is set before dismissing, so setToolName ignores any call that follows
        // the cancel.
        editNameDialog.setNegativeClickListener(view -> {
            nameEditCanceled = true;
            editNameDialog.dismiss();
        });
        editNameDialog.show(getActivity().getFragmentManager(), "Edit_Tool_Name");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the whole page from the held device each time the fragment resumes.
        onDeviceUpdated((Device) getDevice());
    }

    public final void updateLastSeen() {
        AndroidLog.d("LastSeen**>", " Battery  > " + getDevice().getLastSeen());
        // Last-seen time uses a month-day-two-digit-year pattern with a 12-hour clock and AM/PM
        // marker.
        lastSeenText.setText(formatDate(getDevice().getLastSeen(), "MM-dd-yy h:mm a", getContext(), true));

        // Online, the last-seen row is disabled and its divider hidden with a strong-signal icon;
        // offline the row is clickable for locating and shows the no-signal icon.
        if (isDeviceOnline()) {
            batteryRow.setEnabled(false);
            batteryDivider.setVisibility(View.GONE);
            lastSeenIcon.setImageResource(R.drawable.ic_signal_strength_strong_no_fill);
        } else {
            batteryRow.setEnabled(true);
            batteryDivider.setVisibility(View.VISIBLE);
            lastSeenIcon.setImageResource(R.drawable.ic_signal_strength_nothing_no_fill);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before anything below can call onDeviceUpdated, which compares against it.
        macAddress2 = getArguments().getString("toolconnect.ble.device_mac_address");
        // The model id chooses the power hint text and the tool image further down.
        int modelNumber = getDevice().getModelId();
        final View view = inflater.inflate(R.layout.fragment_rotary_laser_details, container, false);
        inflateRootView(inflater, container);

        nameText = view.findViewById(R.id.rotary_laser_details_name);
        nameText.setTypeface(FontProvider.getLabelTypeface());
        ImageView editButton = view.findViewById(R.id.edit_name_button);
        TextView labelText = view.findViewById(R.id.rotary_laser_details_status_label);
        labelText.setTypeface(FontProvider.getLabelTypeface());
        labelText = view.findViewById(R.id.rotary_laser_details_status_label);
        labelText.setTypeface(FontProvider.getLabelTypeface());

        statusText = view.findViewById(R.id.rotary_laser_details_status_text);
        statusText.setTypeface(FontProvider.getValueTypeface());
        RotaryLaserDetailsFragment details = (RotaryLaserDetailsFragment) getParentFragment();
        TextView powerText = view.findViewById(R.id.rotary_manual_power_control_hint);

        // Models without manual power control get a different hint text.
        if (!RotaryLaserDetailsFragment.hasManualPowerControl(modelNumber)) {
            powerText.setText(R.string.rotary_manual_power_control_hint_rts_and_rls);
        }

        powerText.setTypeface(FontProvider.getLabelTypeface());
        powerStatusText = view.findViewById(R.id.rotary_manual_power_status_text);
        powerStatusText.setTypeface(FontProvider.getLabelTypeface());

        batteryPercentText = view.findViewById(R.id.battery_percent_text);
        batteryPercentText.setTypeface(FontProvider.getLabelTypeface());
        batteryIcon = view.findViewById(R.id.battery_icon);
        connectionIcon = view.findViewById(R.id.connection_icon);
        powerToggle = view.findViewById(R.id.rotary_manual_power_toggle);

        nameText.setOnClickListener(view17 -> showEditNameDialog());
        editButton.setOnClickListener(view13 -> showEditNameDialog());

        detectorRow = view.findViewById(R.id.rotary_laser_details_detector);
        View detectorRowIcon = view.findViewById(R.id.rotary_laser_details_unpair_detector);
        detectorUnpairButton = view.findViewById(R.id.rotary_laser_details_unpair_button);

        // Unpair: first disconnects the detector if it is connected, with any error turned into
        // null so the unpair still goes ahead; then, on the main thread, clears the detector
        // address, name and PTI on the stored device and on the held copy and redraws the row. A
        // failure of that update goes to handleDeviceUpdateFailure.
        detectorRowIcon.setOnClickListener(view12 -> {
            if (getDevice().getDetectorAddress() != null) {
                trackEvent("tool_diagnostics", "Detector_unpair");
                FluentFuture<Void> disconnectFuture;
                DetectorStatus detectorStatus = DetectorStatusLookup.find(getMacAddress());
                if (detectorStatus != null && detectorStatus.isDetectorConnected()) {
                    disconnectFuture =
                            detectorStatus
                                    .getDetectorDevice()
                                    .transformAsync(RequestResponseDevice::disconnect, AsyncTask.THREAD_POOL_EXECUTOR)
                                    .catching(Exception.class, e -> null, AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // A completed future, so the same chain below runs when there is no detector
                    // link to close.
                    disconnectFuture = (FluentFuture<Void>) Futures.<Void>immediateFuture(null);
                }

                // The update runs only after the disconnect future has finished, whether it
                // succeeded or was caught.
                disconnectFuture.transformAsync(
                        unused -> serviceConnector.updateDeviceObject(getMacAddress(), device -> {
                            device.setDetectorAddress(null);
                            device.setDetectorName(null);
                            device.setDetectorPti(null);

                            getDevice().setDetectorAddress(null);
                            getDevice().setDetectorName(null);
                            getDevice().setDetectorPti(null);

                            updateDetectorState();
                        }), Util.mainThreadExecutor(getContext())).catching(Exception.class, e -> {handleDeviceUpdateFailure(getDevice()); return null;}, Util.mainThreadExecutor(getContext()));
                // The confirm event is logged as soon as the request is started, before its
                // outcome is known.
                trackEvent("tool_diagnostics", "Detector_unpairconfirm");
            } else {
                Log.e("RotaryDiagnostics", "Thought detector was paired when there was no detector paired");
            }
        });

        // Opens the pair screen only while no detector is paired: it is added over
        // content_fragment, the details fragment is hidden by its tag, and the back stack entry
        // lets Back return to this page.
        detectorRow.setOnClickListener(view1 -> {
            if (getDevice().getDetectorAddress() == null) {
                DetectorPairFragment detectorPairFragment = DetectorPairFragment.newInstance(getMacAddress());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_fragment, detectorPairFragment, "TAG_FRAGMENT_ROTARY_LASER_DETECTOR_PAIR")
                        .hide(getActivity().getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_ROTARY_LASER_DETAILS"))
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        });

        nameText.setText(getDevice().getName());
        // The status label shows the model number in upper case.
        labelText.setText(getDevice().getModelNumber().toUpperCase());
        ImageView toolImage = view.findViewById(R.id.rotary_manual_tool_image);
        // A ToggleButton flips its checked state before the click listener runs, so isChecked is
        // the requested state. On success the toggle and label are set to that state and poweredOn
        // is written to the held and the stored device; on failure an error toast is shown, the UI
        // is put back, and the failure is tracked.
        powerToggle.setOnClickListener(view110 -> {
            boolean onOff = powerToggle.isChecked();
            trackEvent("tool_diagnostics", "tool_rotary" + (onOff ? "on" : "off"));
            FluentFuture<?> powerFuture =
                    RotarySettingsFragment.setRotaryPower(getActivity(), deviceRepository, onOff, serviceConnector, getContext(), getDevice())
                            .transform(readValue -> {
                                if (!onOff) {
                                    showToast(getString(R.string.power_enabled_result));
                                    powerToggle.setChecked(false);
                                    powerStatusText.setText(R.string.power_off);
                                } else {
                                    powerToggle.setChecked(true);
                                    showToast(getString(R.string.power_enabled_result));
                                    powerStatusText.setText(R.string.power_on);
                                }
                                ((RotaryDevice) getDevice()).setPoweredOn(onOff);
                                serviceConnector.updateDeviceObject(getMacAddress(), (RotaryDevice device) -> device.setPoweredOn(onOff));
                                return null;
                            }, Util.mainThreadExecutor(getContext())).catching(Exception.class, e -> {
                                if (powerToggle.isChecked()) {
                                    showToast(getString(R.string.mega_bot_owp_error));
                                } else {
                                    showToast(getString(R.string.mega_bot_owp_error));
                                }
                                Log.e("RotaryDiagnostics", "Failed to toggle power", e);
                                // On failure the toggle and label go back to the state before the
                                // request, the opposite of onOff.
                                if (!onOff) {
                                    powerToggle.setChecked(true);
                                    powerStatusText.setText(R.string.power_on);
                                } else {
                                    powerToggle.setChecked(false);
                                    powerStatusText.setText(R.string.power_off);
                                }
                                // The failure event carries the requested state, e.g.
                                // "tool_rotaryon" when switching on failed.
                                trackFailure("tool_diagnostics", "bt_op_fail", "tool_rotary" + (onOff ? "on" : "off" ));
                                return null;
                            }, Util.mainThreadExecutor(getContext()));
            // The chained future, including its failure handling, is passed to DeviceTasks.execute
            // wrapped in a FutureWrapper.
            DeviceTasks.execute(serviceConnector, getContext(), new FutureWrapper(powerFuture));
        });

        batteryRow = view.findViewById(R.id.battery_row);
        batteryDivider = batteryRow.findViewById(R.id.battery_row_divider);
        TextView lastSeenLabelText = batteryRow.findViewById(R.id.device_last_seen_label_text);
        lastSeenLabelText.setText(R.string.device_last_seen_label_title);
        lastSeenText = batteryRow.findViewById(R.id.device_last_seen_text);
        lastSeenIcon = batteryRow.findViewById(R.id.signal_strength_icon);
        // Locating needs internet; without it the unavailable dialog is shown, and while the laser
        // is online the row is disabled by updateLastSeen.
        batteryRow.setOnClickListener(view14 -> {
            if (hasInternet()) {
                onLocateClicked();
            } else {
                showUnavailableDialog();
            }
        });
        // Needs batteryRow, lastSeenText and lastSeenIcon, which are all bound just above.
        updateLastSeen();

        temperatureText = view.findViewById(R.id.temperature_status_value);
        temperatureText.setTypeface(FontProvider.getValueTypeface());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_rl_items);
        // Keeps at most 12 recycled holders for view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 12);
        adapter = new InfoItemAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The list is built after the adapter exists and before it is given to the adapter.
        infoItems = createInfoItems();
        // cache this size of view holders
        recyclerView.getRecycledViewPool().setMaxRecycledViews(R.layout.info_item_card, infoItems.size());
        adapter.setItems(infoItems);
        adapter.setOnItemClickListener(this);

        // From here onDeviceUpdated can be called by the connector; onDestroyView removes the
        // listener.
        serviceConnector.addDeviceUpdateListener(this);

        // One model id selects the line-power image; every other model gets the spot-power image.
        if (modelNumber == 16648450) {
            toolImage.setImageResource(R.drawable.manual_wire_line_power);
        } else {
            toolImage.setImageResource(R.drawable.manual_wire_spot_power);
        }
        // Needs connectionIcon, statusText and powerToggle, all bound above.
        refreshPowerState();

        // The detector views must be bound before the onDeviceUpdated call below, which redraws
        // them through updateDetectorState.
        detectorImage = view.findViewById(R.id.rotary_laser_details_detector_image);
        detectorIcon = view.findViewById(R.id.rotary_unpair_icon);
        detectorNameText = view.findViewById(R.id.rotary_laser_details_detector_name);
        onDeviceUpdated((Device) getDevice());

        retryView = view.findViewById(R.id.help_button);
        // Passes this fragment to showHelpScreen, whose retry handling reaches enableRetryButton
        // and disableRetryButton.
        retryView.setOnClickListener(view15 -> showHelpScreen(0, this));

        // Looks up the user device by MAC and casts it, so a device missing from the manager
        // throws. The connect future then feeds three reads in order, firmware, hardware and
        // software, each waiting for the previous one; each value is decoded and stored on the
        // held device, the last step refreshes the three rows, and success or failure ends with a
        // disconnect.
        getActivity().runOnUiThread(() -> {
            SBDBleDevice device = ((UserDevice) deviceRepository.getUserDeviceManager().getDevices().get(getDevice().getMacAddress())).getSbdBleDevice();
            device.getConnectFuture(false, 5000)
                    .transformAsync(connectionStateHelper ->
                            device.readCharacteristic("device_info","firmware"),
                            new MainLooperExecutor(Looper.getMainLooper()))
                    .transform(value ->{
                        // The characteristic bytes are decoded as UTF-8 text.
                        getDevice().setFirmwareVersion(ByteUtils.convertByteArrayToUTF8String(value));
                        return null;
                    }, Constants.directExecutor)
                    .transformAsync((unused) ->
                            device.readCharacteristic(
                                    "device_info",
                                    "hardware"),
                                    new MainLooperExecutor(Looper.getMainLooper()))
                    .transform(value ->{
                        getDevice().setHardwareRevision(ByteUtils.convertByteArrayToUTF8String(value));
                        return null;
                    }, Constants.directExecutor)
                    .transformAsync((unused) ->
                            device.readCharacteristic(
                                    "device_info",
                                    "software"),
                            new MainLooperExecutor(Looper.getMainLooper()))
                    .transform(value ->{
                        // All three version rows are refreshed here, once the last read has
                        // finished, with a single notify.
                        Device currentDevice = getDevice();
                        currentDevice.setBleFirmwareVersion(ByteUtils.convertByteArrayToUTF8String(value));
                        for (InfoItem item : infoItems) {
                            if (item.title.contains(getString(R.string.details_item_app_version))) {
                                item.value = currentDevice.getBleFirmwareVersion();
                            } else if (item.title.contains(getString(R.string.rotary_laser_details_item_title_firmware))) {
                                item.value =  currentDevice.getFirmwareVersion();
                            } else if (item.title.contains(getString(R.string.details_item_hw_version))) {
                                item.value =  currentDevice.getHardwareRevision();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Closes the link opened only for these reads.
                        device.disconnect();
                        return null;
                    }, new MainLooperExecutor(Looper.getMainLooper()))
                    .catching(Exception.class, e -> {
                        // A failure at any step lands here, so the rows keep the values from
                        // createInfoItems and the link is still closed.
                        Log.e("RotaryDiagnostics", "Failed to read software version in rotary laser device", e);
                        device.disconnect();
                        return null;
                    }, new MainLooperExecutor(Looper.getMainLooper()));
        });

        return view;
    }


    @Override
    public void enableRetryButton() {
        // The retry view exists only after onCreateView, so calls made earlier do nothing.
        if (retryView != null) {
            retryView.setEnabled(true);
        }
    }

    @Override
    public void disableRetryButton() {
        if (retryView != null) {
            retryView.setEnabled(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reshows the name when the page becomes visible again, for example after a fragment added
        // over it is popped.
        if (!hidden) {
            nameText.setText(getDevice().getName());
        }
    }

    /**
     * Adds the manual over whatever fragment is in content_fragment, hides that fragment, adds a
     * back stack entry, then logs the event with the screen and category names.
     */
    public final void showInstructionManual(FragmentActivity context, ToolDevice device) {
        InstructionManualFragment instructionManualFragment = InstructionManualFragment.newInstance(device);
        Fragment currentFragment = context.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        context.getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, instructionManualFragment, "TAG_FRAGMENT_INSTRUCTION_MANUAL").hide(currentFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        Bundle bundle = new Bundle();
        bundle.putString("screen","Diagnostics");
        bundle.putString("category", "diagnostics");
        analytics2.logEvent("ROTARYdiagnostics_viewinstructionmanual", bundle);
    }

    @Override
    public void onInfoItemClicked(InfoItem infoItem) {
        // Rows are matched by exact title equality; a click on any other row does nothing.
        if (Objects.equals(infoItem.title, getString(R.string.rotary_laser_details_item_title_view_manual))) {
            showInstructionManual(getActivity(), getDevice());
        } else if (Objects.equals(infoItem.title, getString(R.string.rotary_laser_rtc_date_title))) {
            StateCallback listener = this.listener;
            if (listener != null) {
                listener.onRtcDateClicked();
            }
        } else if (Objects.equals(infoItem.title, getString(R.string.rotary_laser_signal_strength_title))) {
            StateCallback listener = this.listener;
            if (listener != null) {
                listener.onSignalStrengthClicked();
            }
        }
    }

    /**
     * Does nothing when overwrite is false or the dialog was cancelled. Otherwise it sets the name
     * on the device and the label, updates the device shadow, then sends the display name at once
     * if the connector reports internet, or queues the MAC and waits for a network.
     */
    public final void setToolName(String toolName, boolean overwrite) {
        Device device = getDevice();

        if (!overwrite || nameEditCanceled) {
            return;
        }

        device.setName(toolName);
        getDevice().setName(toolName);
        nameText.setText(toolName);
        serviceConnector.updateDeviceShadow(device);

        if (serviceConnector.isConnectedToInternet()) {
            serviceConnector.sendThingDisplayNameUpdate(device);
        } else {
            // The MAC is queued before registering, because registerUpdateReceiver registers only
            // when the queue is not empty.
            deviceManager.addPendingNameUpdate(device.getMacAddress());
            registerUpdateReceiver();
        }
    }

    /**
     * Receives the RTC date and signal strength row clicks.
     */
    public void setListener(StateCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns its argument unchanged.
     */
    public static FluentFuture ensureFuture(FluentFuture future) {
        return future;
    }

    /**
     * Network change broadcast receiver listens to network switch events and sends pending display name updates
     */
    public class UpdateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Checks the active network each time a connectivity change is broadcast.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Null network info means no active network, which counts as not connected.
            boolean isConnected = networkInfo != null && networkInfo.isConnected();

            if (isConnected) {
                AndroidLog.i("NET", "Connected" + isConnected);
                // Sends every queued name; the callback passed in unregisters this receiver, so
                // later connectivity changes no longer trigger sends.
                serviceConnector.sendPendingThingDisplayNameUpdate(additionalParam -> {
                    unregisterUpdateReceiver();
                });
            } else {
                AndroidLog.i("NET", "Not Connected" + isConnected);
            }
        }
        catch (Exception e) {
            // Any exception is only logged, and the receiver stays registered, so the send is
            // tried again on the next connectivity change.
            AndroidLog.i("NET", "Failed to update displayName" + false);
        }
    }
}

}
