package unnamed;

import androidx.fragment.app.Fragment;

/**
 * HomeActivity's screen for an HT light: the tool screen with the light's alert settings. The
 * light controls and the schedule drive an area light's characteristics, which an HT light does
 * not have; it is switched from the tool list.
 */
public class HtLightDetailsFragment extends LightDetailsFragment {

    public static HtLightDetailsFragment newInstance(String macAddress) {
        return withArguments(new HtLightDetailsFragment(), macAddress, null);
    }

    @Override
    public Fragment createControlScreen() {
        return null;
    }

    @Override
    public boolean hasSchedule() {
        return false;
    }
}
