package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;

import com.telsatix.toolconnect.htas.fragments.RotaryLaserDiagnosticsContentFragment;
import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * The three pages of a rotary laser's screen: diagnostics, settings and status, all for the laser
 * in AppState.currentMacAddress (set when the screen is created). Only the page shown is resumed,
 * so each page reads and subscribes only while it is in front.
 */
public class LaserDetailsPagerAdapter extends FragmentPagerAdapter {
    public static final int PAGE_COUNT = 3;

    public LaserDetailsPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        String macAddress = AppState.currentMacAddress;
        switch (position) {
            case 0:
                RotaryLaserDiagnosticsContentFragment diagnostics = new RotaryLaserDiagnosticsContentFragment();
                Bundle arguments = new Bundle();
                arguments.putString("toolconnect.ble.device_mac_address", macAddress);
                diagnostics.setArguments(arguments);
                return diagnostics;
            case 1:
                return RotarySettingsFragment.newInstance(macAddress);
            default:
                LaserStatusFragment status = new LaserStatusFragment();
                Bundle statusArguments = new Bundle();
                ToolControlFragment.putMacAddressExtra(statusArguments, macAddress);
                status.setArguments(statusArguments);
                return status;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
