package unnamed;

import android.os.Bundle;

import com.telsatix.toolconnect.tools.ToolDetailsFragment;

/**
 * HomeActivity's screen for an HT light: the tool screen (name, range, renaming, locating). The
 * light controls, the schedule and the alert settings drive an area light (a ConnectedToolDevice),
 * which an HT light is not; it is switched from the tool list.
 */
public class HtLightDetailsFragment extends ToolDetailsFragment {

    public static HtLightDetailsFragment newInstance(String macAddress) {
        HtLightDetailsFragment fragment = new HtLightDetailsFragment();
        Bundle arguments = new Bundle();
        putMacAddressExtra(arguments, macAddress);
        fragment.setArguments(arguments);
        return fragment;
    }
}
