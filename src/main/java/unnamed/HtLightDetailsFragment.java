/*
 * Builds on the shared tool detail screen by inflating an extra control panel into its tool_screen
 * container, then wires the panel's buttons and slider to HT light commands. Each control builds a
 * payload and a command code and hands them to sendCommand, which passes them to the BLE connector
 * together with the tool's MAC address. The slider sends only when the user releases it, so a drag
 * produces one command rather than one per step.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.telsatix.ble.operation.HtLightWriteOperation;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.tools.ToolDetailsFragment;

/**
 * HomeActivity's screen for an HT light: the tool screen (name, range, renaming, locating) with
 * the light's on and off buttons and its dimming slider, sent through the connector's HT light
 * command. The schedule and the alert settings drive an area light (a ConnectedToolDevice), which
 * an HT light is not.
 */
public class HtLightDetailsFragment extends ToolDetailsFragment {
    public SeekBar intensitySeekBar;

    /**
     * The MAC address travels in the arguments bundle, which Android keeps when it re-creates the
     * fragment.
     */
    public static HtLightDetailsFragment newInstance(String macAddress) {
        HtLightDetailsFragment fragment = new HtLightDetailsFragment();
        Bundle arguments = new Bundle();
        putMacAddressExtra(arguments, macAddress);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view has to exist first, because the panel is added to the tool_screen group
        // inside it.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup screen = root.findViewById(R.id.tool_screen);
        // The panel is inflated with attachToRoot false, so it takes its layout params from
        // screen, and is then added to it explicitly.
        View panel = inflater.inflate(R.layout.fragment_ht_light_controls, screen, false);
        screen.addView(panel);
        panel.findViewById(R.id.ht_light_on).setOnClickListener(v -> sendCommand(HtLightWriteOperation.HTAS_LIGHT_ON, HtLightWriteOperation.CMD_HTAS_LIGHT_SWITCH));
        panel.findViewById(R.id.ht_light_off).setOnClickListener(v -> sendCommand(HtLightWriteOperation.HTAS_LIGHT_OFF, HtLightWriteOperation.CMD_HTAS_LIGHT_SWITCH));
        intensitySeekBar = panel.findViewById(R.id.ht_light_intensity);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is cast to a single byte. Values above 127 become negative in Java
                // but keep their bit pattern; for example, progress 200 is sent as 0xC8.
                sendCommand(new byte[]{(byte) seekBar.getProgress()}, HtLightWriteOperation.CMD_HTAS_LIGHT_SLIDER);
            }
        });
        return root;
    }

    /**
     * Results go to a plain SimpleOperationStatusListener, so this screen does not act on success
     * or failure.
     */
    public final void sendCommand(byte[] payload, int command) {
        ((BleServiceConnector) serviceConnector).sendHtLightCommand(getMacAddress(), payload, command,
                new ServiceConnector.SimpleOperationStatusListener(), true, false);
    }
}
