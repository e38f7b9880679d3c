package com.telsatix.toolconnect.htas.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.telsatix.ble.operation.RotaryLaserCommissionOperation;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.localization.Country;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedRotaryLaser;
import unnamed.RotaryLaserDetailsFragment;
import unnamed.RotarySettingsFragment;

/** The rotary laser's diagnostics and settings pages as the tool list opens them, over the simulated laser. */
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
        HomeActivity home = home("laser@example.com", laser);
        // the country picked on the first run
        home.settings.setCountry(Country.UNITED_STATES);
        RotaryLaserDetailsFragment screen = (RotaryLaserDetailsFragment) openTheTool(home);
        RotaryLaserDiagnosticsContentFragment diagnostics = page(screen, RotaryLaserDiagnosticsContentFragment.class);
        // the diagnostics page reads the laser's versions, then drops the link; the requests of a
        // session the screen was opening on it (one under way waits out its timeout, the rest
        // fail) end before the user goes on
        SimulatedAir.runUntil(() -> "1.4".equals(diagnostics.getDevice().getBleFirmwareVersion()));
        SimulatedAir.settle();
        RequestResponseDevice link = (RequestResponseDevice) ((UserDevice) home.deviceRepository.getToolbox().getDevices().get(laser.address)).getSbdBleDevice();
        int[] quiet = {0};
        SimulatedAir.runUntil(() -> (quiet[0] = link.runningOperation || !link.operations.isEmpty() ? 0 : quiet[0] + 1) > 100);

        screen.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RotarySettingsFragment settings = page(screen, RotarySettingsFragment.class);
        settings.speedGroup.check(settings.speedIds.get(0));
        SimulatedAir.runUntil(() -> laser.rpmCode == 1);
        // connected, the laser's status is read: the diagnostics page shows its battery
        SimulatedAir.runUntil(() -> "67%".contentEquals(diagnostics.batteryPercentText.getText()));
    }
}
