/*
 * Shows a tool's alert settings screen with light, sound and vibration switches, and writes each
 * change back to the device record. onCreateView builds the rows and binds the listeners, onResume
 * loads the switch states from the device, and onDeviceUpdated re-syncs the screen. updateSwitches
 * enables the switches when the device is online and clears them when it is not. Each switch
 * listener compares its new value with the stored flag and, only on a change, updates the device
 * and calls persistDevice, which saves it to the repository and then notifies the service
 * connector.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolControlFragment;

import java.util.Objects;

import javax.inject.Inject;

public class AlertSettingsFragment extends ToolControlFragment implements ToolFragmentListener {
    /**
     * Set by newInstance to the most recently created fragment and shared statically by all
     * instances.
     */
    public static AlertSettingsFragment instance;
    public HomeActivity homeActivity;
    private static final String EXTRA_ALERT_SETTINGS_DIRTY = "EXTRA_ALERT_SETTINGS_DIRTY";
    public TextView statusText;
    public ImageView statusIcon;
    public ToggleSwitch alertSwitch;
    public TextView summaryText;
    public ImageView infoIcon;
    public View controlRow;
    public Button actionButton;
    public SeekBar seekBar;
    public RelativeLayout headerLayout;
    public ToggleSwitch soundSwitch;
    public ToggleSwitch vibrationSwitch;
    public ToggleSwitch lightSwitch;
    /**
     * Written into the saved state under EXTRA_ALERT_SETTINGS_DIRTY in onSaveInstanceState.
     */
    public boolean alertSettingsDirty;
    public BroadcastManager alertManager;
    @Inject
    public ServiceConnector serviceConnector3;


    public static AlertSettingsFragment newInstance(String macAddress) {
        instance = new AlertSettingsFragment();
        Bundle bundle = new Bundle();
        // The MAC address goes into the arguments bundle through the base class helper, and
        // setArguments keeps it when the fragment is re-created.
        ToolControlFragment.putMacAddressExtra(bundle, macAddress);
        instance.setArguments(bundle);
        return instance;

    }

    /**
     * Narrows the base class device to ConnectedToolDevice; the cast throws ClassCastException if
     * the device is of another type.
     */
    public ConnectedToolDevice getDeviceStatus() {
        return (ConnectedToolDevice) getDevice();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_ALERT_SETTINGS_DIRTY, alertSettingsDirty);
    }

    public final void identify() {
        // Sent when the control row is tapped; passes the message "identify" to the host activity.
        homeActivity.notifyListenerMessage("identify");
    }

    /**
     * Called at the end of onCreateView and on each device update, so the switch rows follow the
     * connection state.
     */
    public void updateSwitches() {
        if (isDeviceOnline()) {
            lightSwitch.setToggleEnabled(true);
            lightSwitch.refresh();
            soundSwitch.setToggleEnabled(true);
            soundSwitch.refresh();
            vibrationSwitch.setToggleEnabled(true);
            vibrationSwitch.refresh();
            AlertSettingsFragment.this.styleActiveView(controlRow);
            controlRow.setEnabled(true);
        } else {
            // Offline: each switch is disabled, reset if it was on, and then forced unchecked, so
            // an offline device shows every switch off.
            lightSwitch.setToggleEnabled(false);
            if (lightSwitch.isChecked()) {
                lightSwitch.reset();
            }
            lightSwitch.setChecked(false);
            soundSwitch.setToggleEnabled(false);
            if (soundSwitch.isChecked()) {
                soundSwitch.reset();
            }
            soundSwitch.setChecked(false);
            vibrationSwitch.setToggleEnabled(false);
            if (vibrationSwitch.isChecked()) {
                vibrationSwitch.reset();
            }
            vibrationSwitch.setChecked(false);
            AlertSettingsFragment.this.styleInactiveView(controlRow);
            controlRow.setEnabled(false);
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to switch and button views of the destroyed hierarchy; controlRow,
        // statusText and the other view fields stay set.
        actionButton = null;
        seekBar = null;
        soundSwitch = null;
        vibrationSwitch = null;
        lightSwitch = null;
        alertSwitch = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads the stored flags into the switches each time the fragment resumes; requireNonNull
        // guards only the first getDeviceStatus call and throws NullPointerException if it returns
        // null.
        vibrationSwitch.setChecked(Objects.requireNonNull(getDeviceStatus()).isVibrationEnabled());
        lightSwitch.setChecked(getDeviceStatus().isLightEnabled());
        soundSwitch.setChecked(getDeviceStatus().isSoundEnabled());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs first, so serviceConnector3 is already set when a switch change later
        // reaches persistDevice.
        ToolConnectApplication.getServiceClient(getContext()).inject(this);
        super.onCreate(savedInstanceState);
        alertManager = BroadcastManager.getInstance(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity or this cast throws ClassCastException;
        // onActivityCreated assigns the same field again from getActivity.
        homeActivity = (HomeActivity) context;
    }

    public final void persistDevice(ToolDevice device) {
        // Saves first and then notifies the service connector, passing the same device object to
        // both.
        deviceRepository.updateDevice(device);
        serviceConnector3.notifyDeviceUpdated(device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_alert_settings, container, false);


        headerLayout = view.findViewById(R.id.headerLayout);
        statusText = (TextView) view.findViewById(R.id.status);
        statusIcon = (ImageView) view.findViewById(R.id.connection_status_icon);

        summaryText = (TextView) view.findViewById(R.id.summaryText);
        summaryText.setText(getLocateLabel());
        infoIcon = (ImageView) view.findViewById(R.id.toolIcon);
        setDeviceIcon(infoIcon);

        // Models matched by isSpecialModel on the device pti get the green icon and the connected
        // title right away; other models keep the layout's default status text.
        if (isSpecialModel(Objects.requireNonNull(getDeviceStatus()).getPti())) {
            statusIcon.setImageResource(R.drawable.status_green);
            String connect = getString(R.string.connected_dialog_title);
            statusText.setText(connect);
        } else {
            statusIcon.setImageResource(R.drawable.connection_status_icon);
        }

        View lightSwitchRow = view.findViewById(R.id.light_layout);
        TextView lightSwitchText = ((TextView) lightSwitchRow.findViewById(R.id.RowInfo));
        lightSwitchText.setText(R.string.title_power_on_light);
        // Every row reuses the RowInfo and row_item ids, so each lookup is scoped to that row's
        // view to get the right label and toggle.
        lightSwitch = ToggleSwitch.bind(lightSwitchRow, R.id.row_item);
        lightSwitch.setOnToggleListener(lightSwitchListener);

        controlRow = view.findViewById(R.id.content_layout);
        styleActiveView(controlRow);
        // Tapping the row sends the identify message; updateSwitches disables this row while the
        // device is offline.
        controlRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertSettingsFragment.this.identify();
            }
        });

        View soundSwitchRow = view.findViewById(R.id.sound_layout);
        TextView soundSwitchText = ((TextView) soundSwitchRow.findViewById(R.id.RowInfo));
        soundSwitchText.setText(R.string.title_power_on_sound);
        soundSwitch = ToggleSwitch.bind(soundSwitchRow, R.id.row_item);
        soundSwitch.setOnToggleListener(soundSwitchListener);

        View vibrationSwitchRow = view.findViewById(R.id.vibration_layout);
        TextView vibrationSwitchText = ((TextView) vibrationSwitchRow.findViewById(R.id.RowInfo));
        vibrationSwitchText.setText(R.string.power_on_vibration);
        vibrationSwitch = ToggleSwitch.bind(vibrationSwitchRow, R.id.row_item);
        vibrationSwitch.setOnToggleListener(vibrationSwitchListener);

        // these product ids get no sound or vibration rows
        if (getDevice().getProductId() == 16648195 || getDevice().getProductId() == 16648211) {
            // Only visibility changes here; the hidden rows keep their bound switches and
            // listeners.
            vibrationSwitchRow.setVisibility(View.GONE);
            soundSwitchRow.setVisibility(View.GONE);
        }
        AndroidLog.d("**LT--ALERT"," >> "+getDeviceStatus().getAlertState()+"  >> "+getDeviceStatus().isSoundEnabled()+"  >> "+getDeviceStatus().isVibrationEnabled());
        // Applies the online or offline state before the view is returned; the checked states
        // themselves are set in onResume.
        updateSwitches();
        return view;
    }

    @Override
    public void onDeviceUpdated(ToolDevice device) {
        super.onDeviceUpdated(device);
        updateSwitches();
        // Refreshes the switches, the locate label and the device icon after the base class
        // handles the update, which relies on the views from onCreateView still being in place.
        summaryText.setText(getLocateLabel());
        setDeviceIcon(infoIcon);
    }

    public CompoundButton.OnCheckedChangeListener lightSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            boolean lightOn = isChecked;
            ToolDevice device = getDevice();
            // Comparing with the stored flag means that setting the switch to the value already
            // stored writes nothing; only a real change updates and persists the device.
            if (getDeviceStatus().isLightEnabled() != lightOn) {
                device.setLightEnabled(lightOn);
                persistDevice(device);
            }


        }
    };

    /**
     * Same pattern as the light listener, applied to the sound flag.
     */
    public CompoundButton.OnCheckedChangeListener soundSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            boolean soundOn = isChecked;
            ToolDevice device = getDevice();
            if (getDeviceStatus().isSoundEnabled() != soundOn) {
                device.setSoundEnabled(soundOn);
                persistDevice(device);
            }
        }
    };
    /**
     * Same pattern as the light listener, applied to the vibration flag.
     */
    public CompoundButton.OnCheckedChangeListener vibrationSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            boolean vibrationOn = isChecked;
            ToolDevice device = getDevice();
            if (getDeviceStatus().isVibrationEnabled() != vibrationOn) {
                device.setVibrationEnabled(vibrationOn);
                persistDevice(device);
            }

        }
    };


}
