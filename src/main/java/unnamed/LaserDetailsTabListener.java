package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows the label of the selected tab of a rotary laser's screen as activated, the others not.
 */
public class LaserDetailsTabListener implements TabLayout.OnTabSelectedListener {
    public final RotaryLaserDetailsFragment fragment;

    public LaserDetailsTabListener(RotaryLaserDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            tab.getCustomView().setActivated(true);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            tab.getCustomView().setActivated(false);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
