package com.telsatix.toolconnect.htas.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.bledevicelib.requestresponse.RotaryLaser;
import com.telsatix.ble.operation.RotaryLaserCommissionOperation;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.localization.Country;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedRotaryLaser;
import stubs.ble.SimulatedTool;
import unnamed.ConfirmDialog;
import unnamed.DetectorPairFragment;
import unnamed.LaserStatusFragment;
import unnamed.RotaryDevice;
import unnamed.RotaryLaserDetailsFragment;
import unnamed.RotarySettingsFragment;

/** The rotary laser's pages (diagnostics, settings, status) and its detector pairing as the tool list opens them, over the simulated laser. */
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

    private SimulatedRotaryLaser laser;
    private HomeActivity home;
    private RotaryLaserDetailsFragment screen;
    private RotaryLaserDiagnosticsContentFragment diagnostics;

    /**
     * Opens the screen of a laser another phone commissioned (the cloud holds its provisioning
     * tokens as its password) from the tool list, once the diagnostics page has read its versions.
     */
    private void openTheLaser(String address, boolean poweredOn) throws Exception {
        laser = SimulatedAir.add(new SimulatedRotaryLaser(address, TCConstants.PRODUCT_TYPE_ROTARY_LASER_DW080LR));
        laser.poweredOn = poweredOn;
        RequestResponseDevice.ProvisioningTokens tokens = new RequestResponseDevice.ProvisioningTokens();
        tokens.uid = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        tokens.userToken = "user-token-16byt".getBytes(StandardCharsets.US_ASCII);
        laser.uid = tokens.uid;
        laser.userToken = tokens.userToken;
        laser.commissioned = true;
        laser.password = RotaryLaserCommissionOperation.tokensToString(tokens).getBytes(StandardCharsets.US_ASCII);
        laser.battery = 67;
        home = home(thingName(laser) + "@example.com", laser);
        // the country picked on the first run
        home.settings.setCountry(Country.UNITED_STATES);
        // in range, the laser advertises: the app hears it before the user opens it
        waitFor(() -> home.deviceRepository.getDevice(laser.address) != null);
        inRangeUntil(() -> home.deviceRepository.getDevice(laser.address).getRssi() != -1);
        screen = (RotaryLaserDetailsFragment) openTheTool(home);
        diagnostics = page(screen, RotaryLaserDiagnosticsContentFragment.class);
        // the diagnostics page reads the laser's versions, then drops the link; the requests of a
        // session the screen was opening on it (one under way waits out its timeout, the rest
        // fail) end before the user goes on
        SimulatedAir.runUntil(() -> "1.4".equals(diagnostics.getDevice().getBleFirmwareVersion()));
        SimulatedAir.settle();
        RequestResponseDevice link = (RequestResponseDevice) ((UserDevice) home.deviceRepository.getToolbox().getDevices().get(laser.address)).getSbdBleDevice();
        int[] quiet = {0};
        SimulatedAir.runUntil(() -> (quiet[0] = link.runningOperation || !link.operations.isEmpty() ? 0 : quiet[0] + 1) > 100);
    }

    /** Lets time pass while the tools in range advertise, until the condition holds. */
    private static void inRangeUntil(BooleanSupplier condition) throws InterruptedException {
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return condition.getAsBoolean();
        });
    }

    private <T extends Fragment> T show(int position, Class<T> type) {
        screen.viewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return page(screen, type);
    }

    @Test
    public void theDiagnosticsShowTheLasersBatteryAndTheSettingsSetItsSpeed() throws Exception {
        openTheLaser("AA:BB:CC:09:00:41", true);
        RotarySettingsFragment settings = show(1, RotarySettingsFragment.class);
        settings.speedGroup.check(settings.speedIds.get(0));
        SimulatedAir.runUntil(() -> laser.rpmCode == 1);
        // connected, the laser's status is read: the diagnostics page shows its battery
        SimulatedAir.runUntil(() -> "67%".contentEquals(diagnostics.batteryPercentText.getText()));
    }

    /** A user's tap: only on a control the page shows enabled. */
    private static void tap(View control) {
        assertTrue(control.isEnabled());
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSettingsSwitchTheLaserOnAndOffAndSetItsSlopeModeAndAPreset() throws Exception {
        openTheLaser("AA:BB:CC:09:00:42", false);
        RotarySettingsFragment settings = show(1, RotarySettingsFragment.class);
        View page = settings.getView();
        // power on asks first; Yes closes the question
        tap(settings.powerToggle);
        ConfirmDialog question = (ConfirmDialog) home.getFragmentManager().findFragmentByTag("TC-RotarySettingsFrag_DIALOG");
        tap(question.getView().findViewById(R.id.dialog_positive));
        assertNull(home.getFragmentManager().findFragmentByTag("TC-RotarySettingsFrag_DIALOG"));
        // the laser, in range, advertises while its link is down after the power command
        inRangeUntil(() -> laser.poweredOn);
        // on, the page reads the laser's status, shows it and listens to its changes
        inRangeUntil(() -> settings.rotaryStatus != null && settings.powerToggle.isChecked() && laser.isSubscribed(SimulatedRotaryLaser.STATUS));
        SimulatedAir.runUntil(() -> page.findViewById(R.id.slopeTabButton).isEnabled());

        // slope mode, saved to the second preset
        tap(page.findViewById(R.id.preset2));
        tap(page.findViewById(R.id.slopeTabButton));
        tap(page.findViewById(R.id.slopeModeButton));
        SimulatedAir.runUntil(() -> laser.slopeMode == RotaryLaser.StatusObject.SlopeMode.SLOPE.value && settings.loadPresetButton.isEnabled());
        tap(settings.loadPresetButton);
        SimulatedAir.runUntil(() -> ((RotaryDevice) settings.getDevice()).getPresets() != null && ((RotaryDevice) settings.getDevice()).getPresets().get(1) != null);
        // back to normal, then the preset brings the slope mode back
        tap(page.findViewById(R.id.slopeTabButton));
        tap(page.findViewById(R.id.normalModeButton));
        SimulatedAir.runUntil(() -> laser.slopeMode == RotaryLaser.StatusObject.SlopeMode.NORMAL.value && settings.savePresetButton.isEnabled());
        tap(settings.savePresetButton);
        SimulatedAir.runUntil(() -> laser.slopeMode == RotaryLaser.StatusObject.SlopeMode.SLOPE.value);

        tap(settings.powerToggle);
        inRangeUntil(() -> !laser.poweredOn && !settings.powerToggle.isChecked());
    }

    @Test
    public void aDetectorInRangePairsFromThePairScreen() throws Exception {
        SimulatedTool detector = SimulatedAir.add(new SimulatedTool("AA:BB:CC:14:00:01", 0xFE1401));
        openTheLaser("AA:BB:CC:09:00:43", true);
        diagnostics.detectorRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DetectorPairFragment pair = (DetectorPairFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        ListView list = pair.getView().findViewById(R.id.detector_list);
        inRangeUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detector.address, diagnostics.getDevice().getDetectorAddress());
        assertEquals(detector.address, home.deviceRepository.getDevice(laser.address).getDetectorAddress());
    }

    @Test
    public void theStatusPageListsTheLasersDropAndDisturbance() throws Exception {
        openTheLaser("AA:BB:CC:09:00:44", true);
        LaserStatusFragment status = show(2, LaserStatusFragment.class);
        // the screen listens to the laser's alerts
        SimulatedAir.runUntil(() -> laser.isSubscribed(SimulatedRotaryLaser.ALERTS));
        laser.recordEvent(0, new Date(), 4);
        laser.recordEvent(1, new Date(), 12);
        SimulatedAir.runUntil(() -> status.eventAdapter.getCount() == 2);
        assertEquals("Drops: 1", status.dropCountText.getText().toString());
        assertEquals("Disturbances: 1", status.disturbanceCountText.getText().toString());
    }
}
