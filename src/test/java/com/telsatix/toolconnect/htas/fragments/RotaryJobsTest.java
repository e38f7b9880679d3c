package com.telsatix.toolconnect.htas.fragments;

import static org.junit.Assert.assertEquals;

import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.bledevicelib.requestresponse.RotaryLaser;
import com.quarirex.blelib.Constants;
import com.telsatix.ble.operation.RotaryLaserCommissionOperation;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.home.HomeActivity;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedRotaryLaser;
import unnamed.DetectorStatus;
import unnamed.ToolListFragment;

/**
 * A rotary laser the app knows from the cloud takes the commands of its screens (settings,
 * diagnostics status) over the connection they share, DetectorStatus.connect.
 */
@RunWith(RobolectricTestRunner.class)
public class RotaryJobsTest extends AppDriver {

    @Test
    public void aLaserSyncedFromTheCloudAnswersTheStatusReadOfItsScreens() throws Exception {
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
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);

        UserDevice record = (UserDevice) home.deviceRepository.getToolbox().getDevices().get(laser.address);
        AtomicReference<byte[]> status = new AtomicReference<>();
        DetectorStatus.connect(record)
                .transformAsync(device -> device.requestResponseRead(RotaryLaser.CMD_GET_STATUS, new byte[]{RotaryLaser.GET_STATUS_MODE_ANGLE}, false, 3), Constants.directExecutor)
                .transform(reply -> {
                    status.set(reply);
                    return null;
                }, Constants.directExecutor);
        SimulatedAir.runUntil(() -> status.get() != null);
        assertEquals(67, RotaryLaser.getStatus(status.get()).battery);
    }
}
