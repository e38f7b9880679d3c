package com.telsatix.toolconnect.htas.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.telsatix.ble.operation.RotaryLaserCommissionOperation;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.SplashActivity;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.localization.Country;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedRotaryLaser;
import unnamed.RotaryLaserDetailsFragment;
import unnamed.RotarySettingsFragment;
import unnamed.ToolListFragment;

/** The rotary laser's diagnostics and settings pages as the tool list opens them, over the connector and the simulated laser. */
@RunWith(RobolectricTestRunner.class)
public class RotaryJobsTest extends AppDriver {

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(RotaryLaserDetailsFragment screen, Class<T> type) {
        for (Fragment child : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return (T) child;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void theDiagnosticsShowTheLasersBatteryAndTheSettingsSetItsSpeed() throws Exception {
        // a laser another phone commissioned: the cloud holds its provisioning tokens as its password
        SimulatedRotaryLaser laser = SimulatedAir.add(new SimulatedRotaryLaser("AA:BB:CC:09:00:41", TCConstants.PRODUCT_TYPE_ROTARY_LASER_DW080LR));
        RequestResponseDevice.ProvisioningTokens tokens = new RequestResponseDevice.ProvisioningTokens();
        tokens.uid = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        tokens.userToken = "user-token-16byt".getBytes(StandardCharsets.US_ASCII);
        laser.uid = tokens.uid;
        laser.userToken = tokens.userToken;
        laser.commissioned = true;
        laser.password = RotaryLaserCommissionOperation.tokensToString(tokens).getBytes(StandardCharsets.US_ASCII);
        laser.battery = 67;
        account("laser@example.com", laser);
        signIn("laser@example.com");
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity home = next(HomeActivity.class);
        // the country picked on the first run
        home.settings.setCountry(Country.UNITED_STATES);
        FragmentManager screens = home.getSupportFragmentManager();
        ToolListFragment list = (ToolListFragment) screens.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);

        list.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RotaryLaserDetailsFragment screen = (RotaryLaserDetailsFragment) screens.findFragmentById(R.id.content_fragment);
        RotaryLaserDiagnosticsContentFragment diagnostics = page(screen, RotaryLaserDiagnosticsContentFragment.class);
        // the diagnostics page reads the laser's versions over a link of its own, which it closes
        SimulatedAir.settle();

        screen.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RotarySettingsFragment settings = page(screen, RotarySettingsFragment.class);
        settings.speedGroup.check(settings.speedIds.get(0));
        SimulatedAir.runUntil(() -> laser.rpmCode == 1);
        // connected again, the laser's status is read: the diagnostics page shows its battery
        SimulatedAir.runUntil(() -> "67%".contentEquals(diagnostics.batteryPercentText.getText()));
    }
}
