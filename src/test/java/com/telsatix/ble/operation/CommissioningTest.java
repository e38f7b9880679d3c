/*
 * Each test adds one simulated tool, starts the harness and finds the tool's advertisement with a
 * pairing scan. It then builds a commissioning operation from that advertisement, runs it with
 * ble.run and checks the state the simulated tool and the resulting Device end up in. Three
 * builders are covered. CommissionOperationNew handles the battery, CommissionOperationLcBlem the
 * tag, and CommissionOperation, whose builder returns a RotaryLaserCommissionOperation, the laser.
 * The tag test also restarts the harness and reuses the commissioned tag for identify and
 * decommission.
 */
package com.telsatix.ble.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telsatix.ble.BleHarness;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.BatteryAdvertisement;
import com.telsatix.ble.advertisement.RotaryLaserAdvertisement;
import com.telsatix.ble.advertisement.TagAdvertisement;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;
import stubs.ble.SimulatedRotaryLaser;
import stubs.ble.SimulatedTool;
import stubs.ble.SimulatedTool.Role;

/** Commissioning through the tools' library: the paths the app takes for HTAS tools, bonding tags and rotary lasers. */
@RunWith(RobolectricTestRunner.class)
public class CommissioningTest {
    /**
     * Password written during commissioning; the tests compare the tool's stored bytes with its
     * US-ASCII encoding, 8 bytes here.
     */
    private static final String PASSWORD = "PASS1234";
    /**
     * Assigned only once a test has added its tools, because BleHarness.start is called after
     * SimulatedAir.add; it stays null if a test fails before that.
     */
    private BleHarness ble;

    @Before
    public void setUp() throws Exception {
        SimulatedAir.install();
    }

    @After
    public void tearDown() {
        // Skips the stop for a test that failed before BleHarness.start assigned the field.
        if (ble != null) {
            ble.stop();
        }
        // Runs after the harness is stopped, undoing setUp in reverse order.
        SimulatedAir.shutdown();
    }

    /**
     * The pairing flag is set before the uncommissioned scan is requested; scanFor then returns
     * the parsed Advertisement for this tool's address, and the tests check which subclass it is.
     */
    private Advertisement pairingScan(SimulatedTool tool) throws Exception {
        ble.service.mIsPairing = true;
        ble.service.requestUncommissionedScan_();
        return ble.scanFor(tool.address);
    }

    @Test
    public void commissionsABatteryThroughTheLibrary() throws Exception {
        SimulatedPowerTool battery = SimulatedAir.add(SimulatedPowerTool.battery("AA:BB:CC:00:00:01", 0x000001));
        ble = BleHarness.start();
        Advertisement advertisement = pairingScan(battery);
        assertTrue(advertisement instanceof BatteryAdvertisement);

        // The product type index is read back from the scanned advertisement instead of reusing
        // the 0x000001 given to the simulated battery, so it also checks the parsing.
        CommissionOperationNew commission = CommissionOperationNew.getBuilder(advertisement).setService(ble.service)
                .setDeviceAddress(battery.address).setDeviceName("Pack 1").setDevicePassword(PASSWORD).setModelNumber("DCB")
                .setToolProductTypeIndex(advertisement.getProductTypeIndex()).setBeaconUuid(UUID.randomUUID().toString())
                .setAdvertisement(advertisement).build();
        assertTrue(ble.run(commission, battery.address));
        assertTrue(battery.commissioned);
        assertArrayEquals(PASSWORD.getBytes(StandardCharsets.US_ASCII), battery.password);
        // Only the presence of a first pairing date is checked, not its value.
        assertNotNull(battery.value(battery.uuidOf(Role.FIRST_PAIRING_DATE)));
        // "DCB" is passed to the builder, yet the device must end up with "DCB203BT", so the run
        // has to replace the given model number.
        assertEquals("DCB203BT", commission.getDevice().getModelNumber());
    }

    @Test
    public void bondsWhileCommissioningATagThenIdentifiesAndDecommissionsIt() throws Exception {
        SimulatedPowerTool tag = SimulatedAir.add(SimulatedPowerTool.tag("AA:BB:CC:02:02:01", 0xFE0202));
        ble = BleHarness.start();
        Advertisement advertisement = pairingScan(tag);
        assertTrue(advertisement instanceof TagAdvertisement);

        String beacon = UUID.randomUUID().toString();
        // This builder is reached through the Kotlin companion object and, unlike the other two,
        // is given no service.
        CommissionOperationLcBlem commission = CommissionOperationLcBlem.Companion.getBuilder().setAdvertisement(advertisement)
                .setDeviceAddress(tag.address).setDeviceName("Ladder").setDevicePassword(PASSWORD).setModelNumber("DCE")
                .setToolProductTypeIndex(advertisement.getProductTypeIndex()).setBeaconUuid(beacon).build();
        assertTrue(ble.run(commission, tag.address));
        assertTrue(tag.commissioned && tag.bonded);
        // The beacon UUID is held as raw bytes; hex-encoding them and lower-casing must give the
        // UUID without dashes, e.g. "0a1b...-..." becomes "0a1b...".
        assertEquals(beacon.replace("-", ""), ByteUtils.bytesToHex(tag.value(tag.uuidOf(Role.BEACON_UUID))).toLowerCase());

        ble.stop();
        // A new harness session is started with the already commissioned tag, and the Device is
        // built from the tag and the password rather than taken from the commission.
        ble = BleHarness.start(tag);
        Device device = BleHarness.device(tag, PASSWORD);
        assertTrue(ble.run(new IdentifyOperationLcBlem(ble.service, device), tag.address));
        assertEquals(1, tag.identifyCount);
        assertTrue(ble.run(new DecommissionOperationLcBlem(ble.service, device), tag.address));
        // Unbonding is waited for with runUntil before commissioned is checked.
        SimulatedAir.runUntil(() -> !tag.bonded);
        assertFalse(tag.commissioned);
    }

    @Test
    public void provisionsARotaryLaserWhileCommissioningIt() throws Exception {
        SimulatedRotaryLaser laser = SimulatedAir.add(new SimulatedRotaryLaser("AA:BB:CC:09:01:01", 0xFE0901));
        ble = BleHarness.start();
        Advertisement advertisement = pairingScan(laser);
        assertTrue(advertisement instanceof RotaryLaserAdvertisement);

        // The laser is commissioned with an empty password.
        CommissionOperation commission = CommissionOperation.getBuilder(advertisement).setService(ble.service)
                .setDeviceAddress(laser.address).setDeviceName("Laser").setDevicePassword("").setModelNumber("ROT")
                .setTool_product_type_index(advertisement.getProductTypeIndex()).setBeaconUuid(UUID.randomUUID().toString()).build();
        // getBuilder picks the subclass from the advertisement type, here a
        // RotaryLaserAdvertisement.
        assertTrue(commission instanceof RotaryLaserCommissionOperation);
        assertTrue(ble.run(commission, laser.address));
        // The Device's password field carries the provisioning tokens as a string;
        // tokensFromString parses it back so uid and user token can be compared with the laser's
        // own.
        com.quarirex.bledevicelib.requestresponse.RequestResponseDevice.ProvisioningTokens tokens =
                RotaryLaserCommissionOperation.tokensFromString(commission.getDevice().getPassword());
        assertArrayEquals(laser.uid, tokens.uid);
        assertArrayEquals(laser.userToken, tokens.userToken);
        assertEquals("DW080LR", commission.getDevice().getModelNumber());
    }
}
