/*
 * A fragment that resolves a tool from the MAC address in its arguments and shows a help text
 * chosen by mode and alert values. The factory stores address, mode and alert; onCreate injects
 * the repository, looks up the device and tells the callback to disable, and onDestroy tells it to
 * enable again, so the callback must be set before onCreate for both calls to happen. The close
 * button pops the parent manager's back stack.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsatix.ble.device.Device;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

/**
 * Help screen laid over a tool screen. The mode picks the topic (0 diagnostics, 1 actions, 2
 * alerts, 3 light schedule, 4 configuration, where the alert value names the tab or screen).
 * While it shows, the calling screen's help button is disabled through its RotaryCallback.
 */
public class NetworkStateListener extends Fragment {
    /**
     * Alert values used by mode 4: values 0 to 7 each pick their own text; any other value, such
     * as the -1 from newInstance, gives the general configuration text.
     */
    public static final int TAB_TOOL_SPEED = 0;
    public static final int TAB_LED_BRIGHTNESS = 1;
    public static final int TAB_LED_DELAY = 2;
    public static final int TAB_TAPPING = 3;
    public static final int TAB_HONEY = 4;
    public static final int ANGLE_SCREEN = 5;
    public static final int SPEED_SCREEN = 6;
    public static final int SLOPE_SCREEN = 7;

    /**
     * Screens name the same two switches differently; each default reaches the next name.
     */
    public interface RotaryCallback {
        /**
         * Overriding a method earlier in the chain cuts it there, so the later names are then not
         * called; overriding none means both notifications do nothing.
         */
        default void onEnabled() {
            onEnableSave();
        }

        default void onDisabled() {
            onDisableSave();
        }

        default void onEnableSave() {
            enableRetryButton();
        }

        default void onDisableSave() {
            disableRetryButton();
        }

        /**
         * End of the chain: empty unless a screen overrides it.
         */
        default void enableRetryButton() {
        }

        default void disableRetryButton() {
        }
    }

    @Inject
    public DeviceRepository deviceRepository;

    /**
     * Plain field, not saved: after recreation it is null until setCallback runs again, and the
     * null checks then skip both notifications.
     */
    public RotaryCallback callback;
    public ToolDevice device;

    public static NetworkStateListener newInstance(Device device, int mode) {
        // -1 matches no alert value, so mode 4 shows the general configuration help.
        return newInstanceForAlert(device, mode, -1);
    }

    public static NetworkStateListener newInstanceForAlert(Device device, int mode, int alert) {
        NetworkStateListener fragment = new NetworkStateListener();
        Bundle args = new Bundle();
        // Only the MAC address is stored, and the device must not be null here; the tool is looked
        // up again in onCreate.
        args.putString("com.telsatix.toolconnect.EXTRA_DEVICE_MAC_ADDRESS", device.getMacAddress());
        args.putInt("com.telsatix.toolconnect.EXTRA_HELP_MODE", mode);
        args.putInt("com.telsatix.toolconnect.EXTRA_HELP_ALERT", alert);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(RotaryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolConnectApplication.getComponent(requireContext()).inject(this);
        // Injection must come first, as the repository is null until then; if the lookup gives
        // null, onCreateView falls back to the generic title.
        device = deviceRepository.getDevice(getArguments().getString("com.telsatix.toolconnect.EXTRA_DEVICE_MAC_ADDRESS"));
        if (callback != null) {
            // Disables the calling screen's button for as long as this fragment lives; onDestroy
            // undoes it.
            callback.onDisabled();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_screen, container, false);
        TextView title = view.findViewById(R.id.help_title);
        // Tool name when the device was found, otherwise the generic help title.
        title.setText(device != null ? device.getName() : getString(R.string.help_title));
        TextView text = view.findViewById(R.id.help_text);
        text.setText(getHelpText(getArguments().getInt("com.telsatix.toolconnect.EXTRA_HELP_MODE"),
                getArguments().getInt("com.telsatix.toolconnect.EXTRA_HELP_ALERT")));
        // Removes this fragment only when it is the top back stack entry of the parent manager.
        view.findViewById(R.id.help_close).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on destroy, not when the view goes, so the caller's button stays off until the
        // fragment itself is gone.
        if (callback != null) {
            callback.onEnabled();
        }
    }

    /**
     * Maps mode and alert to a string resource id: modes 1 to 3 have fixed texts, mode 4 looks at
     * the alert, and mode 0 or any unknown mode gives the diagnostics text. Example: mode 4 with
     * alert 6 gives help_rotation_speed; mode 9 gives help_diagnostics.
     */
    public final int getHelpText(int mode, int alert) {
        switch (mode) {
            case 1:
                return R.string.help_actions;
            case 2:
                return R.string.help_alerts;
            case 3:
                return R.string.help_schedule;
            case 4:
                switch (alert) {
                    case TAB_TOOL_SPEED:
                        return R.string.help_tool_speed;
                    case TAB_LED_BRIGHTNESS:
                        return R.string.help_led_brightness;
                    case TAB_LED_DELAY:
                        return R.string.help_led_delay;
                    case TAB_TAPPING:
                        return R.string.help_tapping;
                    case TAB_HONEY:
                        return R.string.help_impact_wrench;
                    case ANGLE_SCREEN:
                        return R.string.help_scan_angle;
                    case SPEED_SCREEN:
                        return R.string.help_rotation_speed;
                    case SLOPE_SCREEN:
                        return R.string.help_slope;
                    default:
                        return R.string.help_configuration;
                }
            default:
                return R.string.help_diagnostics;
        }
    }
}
