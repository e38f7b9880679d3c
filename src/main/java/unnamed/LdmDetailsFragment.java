package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.activities.LDMHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen of a laser distance meter. Measuring asks the home screen for a reading (the
 * LDM.CMD.START broadcast): it connects to the meter if needed and reads the distance and the
 * battery (LDMReadOperation). The result comes back as broadcasts: OPERATION_FINISHED with the
 * outcome, DATA_FINISHED with each value read. The switch shows the connection and drops it when
 * turned off.
 */
public class LdmDetailsFragment extends BleLdmFragment {
    public static final String TAG = "BleLDMFragment";

    public TextView nameText;
    public TextView statusText;
    public TextView distanceText;
    public TextView batteryText;
    public boolean updatingSwitch = false;
    public final BroadcastReceiver operationReceiver = new OperationReceiver();

    public static LdmDetailsFragment newInstance(String macAddress) {
        LdmDetailsFragment fragment = new LdmDetailsFragment();
        Bundle arguments = new Bundle();
        putMacAddressExtra(arguments, macAddress);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The meter becomes the selected one, which the home screen reads from and disconnects when
     * this screen is left.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToolConnectApplication.getServiceClient(requireContext()).inject(this);
        super.onCreate(savedInstanceState);
        deviceStore = deviceRepository;
        AppState.selectedMac = getMacAddress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ldm_details, container, false);
        nameText = view.findViewById(R.id.ldm_name);
        statusText = view.findViewById(R.id.ldm_status);
        distanceText = view.findViewById(R.id.ldm_distance);
        batteryText = view.findViewById(R.id.ldm_battery);
        connectionSwitch = view.findViewById(R.id.ldm_connection_switch);
        connectionSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (updatingSwitch) {
                return;
            }
            if (checked) {
                measure();
            } else {
                disconnect();
            }
        });
        view.findViewById(R.id.ldm_measure_button).setOnClickListener(v -> measure());
        // the meter's measurements and photo markups
        view.findViewById(R.id.ldm_projects_button).setOnClickListener(v -> startActivity(new Intent(requireContext(), LDMHomeActivity.class)));
        updateToolbar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TCConstants.LDM_OPERATION_FINISHED);
        filter.addAction(TCConstants.LDM_DATA_OPERATION_FINISHED);
        requireContext().getApplicationContext().registerReceiver(operationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        updateToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        requireContext().getApplicationContext().unregisterReceiver(operationReceiver);
    }

    public final void measure() {
        reconnecting = true;
        statusText.setText(R.string.ldm_details_connecting);
        requireContext().sendBroadcast(new Intent(TCConstants.LDM_COMMAND_START).setPackage(requireContext().getPackageName()));
    }

    public final void disconnect() {
        reconnecting = false;
        serviceConnector.disconnectGatt(getMacAddress(), new ServiceConnector.SimpleOperationStatusListener());
        setConnectedState(this, false);
    }

    /**
     * Redraws the header (name, connection) from the meter; the home screen calls it when this
     * screen comes back to the front.
     */
    public void updateToolbar() {
        if (nameText == null || getDevice() == null) {
            return;
        }
        nameText.setText(getDevice().getName());
        onConnectedStateChanged();
    }

    @Override
    public void onConnectedStateChanged() {
        if (statusText == null) {
            return;
        }
        if (!reconnecting) {
            statusText.setText(connected ? R.string.ldm_details_connected : R.string.ldm_details_disconnected);
        }
        updatingSwitch = true;
        connectionSwitch.setChecked(connected || reconnecting);
        updatingSwitch = false;
    }

    /**
     * A value read from the meter: {"characteristic_uuid": ..., "characteristic_value": ...}, the
     * battery in percent or a distance in metres.
     */
    public final void showValue(String json) {
        try {
            JSONObject value = new JSONObject(json);
            String text = value.optString("characteristic_value");
            if (BLEParameters.BATTERY_SERVICE_CHAR_UUID.toString().equalsIgnoreCase(value.optString("characteristic_uuid"))) {
                batteryText.setText(getString(R.string.ldm_battery_value, text));
            } else {
                distanceText.setText(getString(R.string.ldm_distance_value, text));
            }
        } catch (JSONException e) {
            AndroidLog.e(TAG, "Unreadable LDM value " + json, e);
        }
    }

    /**
     * Results of the reading: only those for this meter (or without an address) count.
     */
    public class OperationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = intent.getStringExtra(TCConstants.BLE_ADDRESS_PARAM);
            if (statusText == null || (address != null && !address.equalsIgnoreCase(getMacAddress()))) {
                return;
            }
            if (TCConstants.LDM_OPERATION_FINISHED.equals(intent.getAction())) {
                boolean success = intent.getBooleanExtra(TCConstants.LDM_BOOL_PARAM, false);
                reconnecting = false;
                setConnectedState(LdmDetailsFragment.this, success);
                if (!success) {
                    statusText.setText(R.string.ldm_read_failed);
                }
            } else if (TCConstants.LDM_DATA_OPERATION_FINISHED.equals(intent.getAction())) {
                String json = intent.getStringExtra(TCConstants.LDM_DATA_PARAM);
                if (json != null) {
                    showValue(json);
                }
            }
        }
    }
}
