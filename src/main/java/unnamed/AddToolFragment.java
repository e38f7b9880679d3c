/*
 * A screen where the user types a name for a new tool and then runs a Bluetooth scan that pairs a
 * new device under that name. onCreateView reads the tool list and tool kind from the arguments
 * and sets the service connector's pairing filter. onClick checks the name, switches to the scan
 * view, starts the scan flow and starts a countdown. startScanFlow asks for Bluetooth first and
 * location permission second, and only then starts the scan. newToolName and shouldScan are saved
 * across recreation so that onResume can restore the scan view and restart scanning; finishScan
 * reports back to the host activity through ToolAddListener.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.LDMAdvertisement;
import com.telsatix.ble.device.NewDeviceScanListener;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.android.Permissions;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class AddToolFragment extends Fragment implements
        View.OnClickListener, AcknowledgeDialogFragment.AcknowledgeListener,
        BluetoothEnableDialog.BluetoothEnableListener, LocationPermissionDialog.LocationPermissionListener {

    /**
     * Set by the injection in onCreate, so it is only usable after onCreate has run.
     */
    @Inject
    public AnalyticsLogger analytics;

    @Inject
    public ServiceConnector serviceConnector;

    /**
     * Taken from the host activity in onCreate; the cast throws ClassCastException if that
     * activity does not implement ToolAddListener.
     */
    public ToolAddListener listener;

    public View formView;

    public EditText nameInput;

    public Button cancelButton;

    public View scanView;

    public TextView statusText;

    public CountDownTimer scanTimer;

    public View overlayView;

    /**
     * Holds the name accepted in onClick; startScan passes it to scanForNewDevice, and it is saved
     * in onSaveInstanceState.
     */
    public String newToolName;

    public NewDeviceScanListener scanListener;

    /**
     * True from startScan until stopScan; onPause reads it to decide whether a running scan must
     * be stopped.
     */
    public boolean scanning;

    /**
     * Becomes true once a name is accepted and is never reset in this class; onResume and
     * startScanFlow use it to decide whether to show the scan view and scan again.
     */
    public boolean shouldScan;

    public ImageView scanIcon;

    public TextView scanTitle;

    public ProgressBar progressBar;

    public View scanButton;

    /**
     * Existing tool names from the arguments; isNameAvailable checks upper-cased candidates
     * against this list.
     */
    public List<String> userToolNames;

    /**
     * Set from the arguments to "LDM", "ROT" or left null; showForm and onClick choose their
     * titles from it.
     */
    public String toolType = null;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts reach it only while the
     * fragment is started.
     */
    public BroadcastReceiver scanReceiver = new ScanResultReceiver(this);

    public String pendingName = "";

    public String tagPrefix = "AddToolFragment_";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first so that analytics and serviceConnector are set before any other
        // method uses them.
        ToolConnectApplication.getServiceClient(requireContext()).inject(this);
        listener = (ToolAddListener) getActivity();

        // After recreation the fragment manager restores any open dialogs under their tags, and
        // this fragment has to be set as their listener again so their callbacks reach it.
        if (savedInstanceState != null) {
            newToolName = savedInstanceState.getString("com.telsatix.toolconnect.EXTRA_NAME_FOR_NEW_TOOL", null);
            shouldScan = savedInstanceState.getBoolean("com.telsatix.toolconnect.EXTRA_SHOULD_SCAN_FOR_TOOLS", false);

            FragmentManager manager = getFragmentManager();
            BluetoothEnableDialog bluetoothEnable =
                    (BluetoothEnableDialog) manager.findFragmentByTag("com.telsatix.toolconnect.TAG_DIALOG_ENABLE_BLUETOOTH");
            if (bluetoothEnable != null) bluetoothEnable.setListener(this);

            LocationPermissionDialog permissionDialog =
                    (LocationPermissionDialog) manager.findFragmentByTag("com.telsatix.toolconnect.TAG_DIALOG_LOCATION_PERMISSION");
            if (permissionDialog != null) permissionDialog.setListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // Throws if the host activity has no support action bar.
        Objects.requireNonNull(actionBar).hide();

        View rootView = inflater.inflate(R.layout.add_tool_fragment, container, false);

        Bundle bundle = getArguments();
        // The arguments must be present here, or this line throws NullPointerException.
        userToolNames = bundle.getStringArrayList("ToolConnect_UserToolsNames");

        formView = rootView.findViewById(R.id.container_form);

        scanView = rootView.findViewById(R.id.container_scan);
        scanIcon = scanView.findViewById(R.id.btn_scan_options);
        scanTitle = scanView.findViewById(R.id.scan_title);
        progressBar = scanView.findViewById(R.id.item_device_progress_bar);

        nameInput = rootView.findViewById(R.id.edit_text);
        // show how many characters allowed
        nameInput.setHint(
                getString(R.string.add_tool_input_hint1, String.valueOf(35)));

        // max limit for input field
        InputFilter[] inputFilters = new InputFilter[1];
        // Same limit of 35 characters that the hint above shows to the user.
        inputFilters[0] = new InputFilter.LengthFilter(35);
        nameInput.setFilters(inputFilters);

        cancelButton = rootView.findViewById(R.id.btn_cancel);
        scanButton = rootView.findViewById(R.id.btn_scan);
        scanButton.setBackgroundColor(this.getResources().getColor(R.color.colorPrimaryDark1));
        statusText = rootView.findViewById(R.id.status_text);

        pendingName = "";
        String text = getString(R.string.add_tool_button_saving);
        TextView btnText = scanButton.findViewById(R.id.btn_text);
        btnText.setText(text);
        btnText.setTextColor(this.getResources().getColor(R.color.white));
        ImageView btnImage = scanButton.findViewById(R.id.btn_image);
        btnImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_cloud_upload_24px));

        scanButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Both filters are cleared first so that a filter left over from an earlier flow does not
        // mix with the one set below.
        serviceConnector.setPairingWhitelistedDeviceTypes(null);
        serviceConnector.setPairingBlacklistedDeviceTypes(null);

        // The argument is compared with view ids; the default of -1 matches neither, so the else
        // branch applies the same LDM blacklist as rotary but leaves toolType null.
        if (getArguments().getInt("ToolConnect_AddingLdm", -1) == R.id.ldm) {
            toolType = "LDM";
            //Allow only LDM devices in this nav flow when scanning
            serviceConnector.setPairingWhitelistedDeviceTypes(new HashSet<Class<? extends Advertisement>>(Collections.singletonList(LDMAdvertisement.class)));
        } else if (getArguments().getInt("ToolConnect_AddingLdm", -1) == R.id.rotary) {
            toolType = "ROT";
            //Disallow only LDM devices in this nav flow when scanning
            serviceConnector.setPairingBlacklistedDeviceTypes(new HashSet<Class<? extends Advertisement>>(Collections.singletonList(LDMAdvertisement.class)));
            scanTitle.setText(getString(R.string.saving_rotary));
        } else {
            //Disallow only LDM devices in this nav flow when scanning
            serviceConnector.setPairingBlacklistedDeviceTypes(new HashSet<Class<? extends Advertisement>>(Collections.singletonList(LDMAdvertisement.class)));
        }

        scanListener = new DeviceScanCallback(this);

        overlayView = rootView.findViewById(R.id.overlay);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_scan) {
            String temporaryToolName = nameInput.getText().toString();
            // Only the emptiness check uses the trimmed text, so "   " is rejected as empty, while
            // the untrimmed text is checked for availability and stored.
            if (isValidName(temporaryToolName.trim())) {
                // For example, if userToolNames contains "DRILL", typing "drill" upper-cases to
                // "DRILL", matches, and shows error_name_invalid.
                if (isNameAvailable(temporaryToolName)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("screen", "toolbox");
                    analytics.logEvent("tool_scan", bundle);
                    newToolName = temporaryToolName;
                    shouldScan = true;
                    if ("LDM".equalsIgnoreCase(toolType)) {
                        scanTitle.setText(getString(R.string.saving_laser));
                    }
                    // The scan view is shown before startScanFlow, which may open a Bluetooth or
                    // permission dialog instead of scanning. The button is disabled so that a
                    // second tap cannot start a second timer, and the timer starts either way.
                    showScanning(true);
                    startScanFlow();
                    scanButton.setEnabled(false);
                    startScanTimer();
                } else {
                    nameInput.setError(getString(R.string.error_name_invalid));
                    nameInput.requestFocus();
                }
            } else {
                nameInput.setError(getString(R.string.error_name_empty));
                nameInput.requestFocus();
            }
        }
        // A separate check rather than an else branch; the two ids differ, so at most one branch
        // runs per click.
        if (v.getId() == R.id.btn_cancel) {
            cancelScan();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the countdown so that it cannot fire after the views are gone.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        formView = null;
        nameInput = null;
        scanView = null;

        // Listeners registered with the connector are dropped along with the views, and
        // scanListener is nulled so a later startScan would pass null.
        serviceConnector.clearAllOperationStatusListener();
        scanListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops scanning when the screen is hidden; shouldScan stays true, so onResume starts the
        // flow again.
        if (scanning) {
            stopScan();
        }

        overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the saved screen without animation, so the user sees the end state at once.
        if (shouldScan) {
            showScanning(false);
        } else {
            showForm(false);
        }

        if (shouldScan) {
            // Runs the Bluetooth and permission checks again, since either may have changed while
            // the fragment was paused.
            startScanFlow();
        }
        // Called whether or not a new-device scan is pending.
        serviceConnector.requestScanStart();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("toolconnect.ble.action_app_add_tool");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        requireContext().registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        AndroidLog.d("Add*Tool", "Register success >>>");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        // Must pair with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        requireContext().unregisterReceiver(scanReceiver);
        AndroidLog.d("Add*Tool", "UnRegister success >>>");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are read back in onCreate under the same keys.
        outState.putString("com.telsatix.toolconnect.EXTRA_NAME_FOR_NEW_TOOL", newToolName);
        outState.putBoolean("com.telsatix.toolconnect.EXTRA_SHOULD_SCAN_FOR_TOOLS", shouldScan);
    }

    @Override
    public void onAcknowledged(String action, AcknowledgeDialogFragment dialog) {
    }

    public final boolean isValidName(String toolBoxNameCandidate) {
        return !toolBoxNameCandidate.isEmpty();
    }

    public final void showCancelDialog() {
        if (isAdded()) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
            dialogBuilder.title(R.string.scan_device_dialog_title);
            dialogBuilder.content(R.string.scan_device_dialog_msg);
            dialogBuilder.positiveText(R.string.label_yes);
            dialogBuilder.negativeText(R.string.label_no);
            dialogBuilder.onPositive((dialog, which) -> cancelScan());
            dialogBuilder.onNegative((dialog, which) -> {
                cancelButton.setVisibility(View.GONE);
                showForm(false);
            });
            MaterialDialog dialog = dialogBuilder.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.ic_rectangle);
        }
    }

    public final void cancelScan() {
        finishScan();
    }

    public final void startScanFlow() {
        // Each dialog's callback calls showForm(true), so a missing prerequisite sends the user
        // back to the form instead of scanning.
        if (!serviceConnector.deviceHasBluetoothEnabled()) {
            showBluetoothDialog();
        } else if (!hasLocationPermission()) {
            showLocationPermissionDialog();
        } else if (shouldScan) {
            startScan();
        }
    }

    public final boolean hasLocationPermission() {
        return Permissions.checkSelfPermissions(getActivity(), DeviceTypeNames.requiredPermissions);
    }

    public boolean isNameAvailable(String nameCandidate) {
        return !userToolNames.contains(nameCandidate.toUpperCase());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10 is handled, and the scan starts only if every permission in
        // requiredPermissions is now granted.
        if (10 == requestCode) {
            if (Permissions.checkSelfPermissions(getActivity(), DeviceTypeNames.requiredPermissions)) {
                startScan();
            }
        }
    }

    public final void showLocationPermissionDialog() {
        LocationPermissionDialog.newInstance()
                .setListener(this)
                .show(getFragmentManager(), "com.telsatix.toolconnect.TAG_DIALOG_LOCATION_PERMISSION");
    }

    public final void showBluetoothDialog() {
        BluetoothEnableDialog.newInstance()
                .setListener(this)
                .show(getFragmentManager(), "com.telsatix.toolconnect.TAG_DIALOG_ENABLE_BLUETOOTH");
    }

    @Override
    public void onBluetoothEnableRequested(BluetoothEnableDialog dialog) {
        // Dismissing the dialog returns to the form, and the user must tap scan again.
        dialog.dismiss();
        showForm(true);
    }

    @Override
    public void onLocationPermissionRequested(LocationPermissionDialog dialog) {
        dialog.dismiss();
        showForm(true);
    }

    public final void startScan() {
        // The flag is set before the connector calls so that onPause stops the scan even if it is
        // paused right away.
        scanning = true;
        serviceConnector.requestScanStart();
        serviceConnector.scanForNewDevice(newToolName, scanListener);
    }

    public final void startScanTimer() {
        // The countdown runs for 45000 ms with a tick every 5000 ms, handled by ScanCountdownTimer
        // with this fragment passed in.
        scanTimer = new ScanCountdownTimer(this, 45000L, 5000L);
        scanTimer.start();
    }

    public final void stopScan() {
        serviceConnector.stopNewDeviceScan();
        scanning = false;
    }

    public final void finishScan() {
        // The host is told first; the timer is then cancelled and the connector's scan is
        // requested again.
        listener.onScanFinished();
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        serviceConnector.requestScanStart();
    }

    public final void sendBleEvent(String screenName, String event, String message, boolean success,
                                   Advertisement advertisement) {
        // Nothing is logged without an advertisement, because the device type is read from it.
        if (advertisement == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("screen", screenName);
        // The message goes under "ble_success" or "ble_op_failed", depending on success, so each
        // event carries only one of the two keys.
        if (success)
            bundle.putString("ble_success", message);
        else
            bundle.putString("ble_op_failed", message);

        // Maps the advertisement's product type index to a name for the "device_type" field.
        bundle.putString("device_type", DeviceTypeNames.getDeviceTypeName(advertisement.getProductTypeIndex()));
        analytics.logEvent(event, bundle);
    }

    public final void showForm(boolean shouldAnimate) {
        // The rotary flow sets both the title and the status text, the LDM flow sets only the
        // title, and a null toolType changes neither.
        if (null != toolType) {
            if (toolType.equals("ROT")) {
                scanTitle.setText(getString(R.string.saving_rotary));
                statusText.setText(getString(R.string.saving_rotary));
            } else if (toolType.equals("LDM")) {
                scanTitle.setText(getString(R.string.add_tool_pair_title));
            }
        }
        crossFade(scanView, formView, shouldAnimate);
    }

    public final void showScanning(boolean shouldAnimate) {
        crossFade(formView, scanView, shouldAnimate);
    }

    /**
     * Returns early if either view is null, as happens after onDestroyView. When animated,
     * fromView fades to 0 and becomes GONE at the end, while toView is made visible and fades to 1
     * once the first fade starts. Without animation the end state is set at once; only this path
     * re-enables the scan button and shows the status text.
     */
    public final void crossFade(final View fromView, final View toView, boolean shouldAnimate) {
        if (fromView == null || toView == null) {
            return;
        }

        int fadeInOut = R.anim.fade_in;

        Animation fadeIn = AnimationUtils.loadAnimation(ToolConnectApplication.getAppContext(), fadeInOut);
        // The progress bar is hidden in both paths.
        progressBar.setVisibility(View.GONE);

        if (shouldAnimate) {
            scanIcon.setVisibility(View.VISIBLE);
            scanIcon.startAnimation(fadeIn);

            fromView.animate()
                    .alpha(0f)
                    .withEndAction(() -> fromView.setVisibility(View.GONE))
                    .withStartAction(() -> toView.animate()
                            .alpha(1f)
                            .withStartAction(() -> toView.setVisibility(View.VISIBLE)));
        } else {
            // show end state immediately
            scanIcon.setVisibility(View.GONE);
            fromView.setAlpha(0f);
            fromView.setVisibility(View.GONE);
            toView.setAlpha(1f);
            toView.setVisibility(View.VISIBLE);
            scanButton.setEnabled(true);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity; onCreate casts the activity to it.
     */
    public interface ToolAddListener {
        void onScanFinished();
    }
}
