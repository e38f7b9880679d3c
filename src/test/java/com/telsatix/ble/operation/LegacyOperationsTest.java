/*
 * Exercises the legacy operations through runLegacy, which returns whether an operation succeeded,
 * and runLegacyOverTime, which also takes a callback. A test either commissions a tool found by a
 * pairing scan or calls known() to preset a commissioned drill with PASSWORD and register it with
 * the service. It then chains operations on one Device, checking both the operation's getters and
 * the simulated tool's fields. Each test uses its own address. The config-mode test uses the
 * callback to press the tool's button once the drill reaches config state 1.
 */
package com.telsatix.ble.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telsatix.ble.BleHarness;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.DrillAdvertisement;
import com.telsatix.ble.device.Device;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;
import stubs.ble.SimulatedTool;
import stubs.ble.SimulatedTool.Role;

/** The operations of the legacy path: OperationRunner and BluetoothLeService, against simulated tools. */
@RunWith(RobolectricTestRunner.class)
public class LegacyOperationsTest {
    /**
     * Shared by known(), which stores it on the tool, and by the Devices the tests build, so the
     * two match unless a test builds one with another password.
     */
    private static final String PASSWORD = "PASS1234";
    private BleHarness ble;

    @Before
    public void setUp() throws Exception {
        SimulatedAir.install();
    }

    @After
    public void tearDown() {
        if (ble != null) {
            ble.stop();
        }
        SimulatedAir.shutdown();
    }

    /** The service scans for new tools as the app does while pairing, and reports the first it finds. */
    private Advertisement pairingScan(SimulatedTool tool) throws Exception {
        ble.service.mIsPairing = true;
        ble.service.requestUncommissionedScan_();
        return ble.scanFor(tool.address);
    }

    /** A commissioned tool the app knows: the service registers it when it sees its advertisement. */
    private Device known(SimulatedTool tool) throws Exception {
        // The tool's state is set before the service is told about it, so the scan that follows
        // sees a commissioned tool that already holds the password.
        tool.commissioned = true;
        tool.password = PASSWORD.getBytes(StandardCharsets.US_ASCII);
        // Only the address is registered here; the scan after it is what lets the service see the
        // advertisement.
        ble.service.commissionDevice(tool.address);
        ble.service.requestUncommissionedScan_();
        ble.scanFor(tool.address);
        // The Device comes from the harness, built from the tool and the password, not from the
        // service.
        return BleHarness.device(tool, PASSWORD);
    }

    @Test
    public void commissionsANewDrill() throws Exception {
        SimulatedPowerTool drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:02", 0xFE0301));
        ble = BleHarness.start();
        Advertisement advertisement = pairingScan(drill);
        assertTrue(advertisement instanceof DrillAdvertisement);
        // A newly added simulated drill advertises as not commissioned, which the pairing path
        // needs.
        assertFalse(advertisement.isCommissioned());

        String beacon = UUID.randomUUID().toString();
        CommissionOperation commission = CommissionOperation.getBuilder(advertisement).setService(ble.service)
                .setDeviceAddress(drill.address).setDeviceName("Site drill").setDevicePassword(PASSWORD)
                .setModelNumber("DCD").setTool_product_type_index(advertisement.getProductTypeIndex())
                .setBeaconUuid(beacon).build();
        assertTrue(ble.runLegacy(commission, drill.address));

        assertTrue(drill.commissioned);
        assertArrayEquals(PASSWORD.getBytes(StandardCharsets.US_ASCII), drill.password);
        // The beacon UUID's raw bytes, hex-encoded and lower-cased, must equal the UUID string
        // with its dashes removed.
        assertEquals(beacon.replace("-", ""), com.telsatix.ble.util.ByteUtils.bytesToHex(drill.value(drill.uuidOf(Role.BEACON_UUID))).toLowerCase());
        assertNotNull(drill.value(drill.uuidOf(Role.FIRST_PAIRING_DATE)));
        // "DCD" is given to the builder, but "DCD791" is expected, so the run replaces the model
        // number.
        assertEquals("DCD791", commission.getDevice().getModelNumber());
        // 0x2A25 is the standard Serial Number String characteristic; the device's serial number
        // must equal the tool's text for it.
        assertEquals(drill.text(SimulatedTool.uuid16(0x2A25)), commission.getDevice().getSerialNumber());
    }

    @Test
    public void tethersLoansReadsTheLoanReclaimsAndDecommissionsAKnownDrill() throws Exception {
        SimulatedPowerTool drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:03", 0xFE0301));
        ble = BleHarness.start();
        Device device = known(drill);

        assertTrue(ble.runLegacy(new TetherOperation.Builder().setService(ble.service).setDevice(device)
                .setWarningTimeout(60).setDisableTimeout(3600).setModelNumber("DCD").build(), drill.address));
        assertTrue(drill.isTethered());

        // Due time in Unix seconds, 7200 s (two hours) from now.
        long due = System.currentTimeMillis() / 1000 + 7200;
        assertTrue(ble.runLegacy(new LoanOperation.Builder().setDevice(device).setLoanName("Ann").setLoanToTime(due)
                .setTether(false).setService(ble.service).build(), drill.address));
        assertTrue(drill.isLoaned());

        GetLoanDataOperation loan = new GetLoanDataOperation.Builder().setDevice(device).setService(ble.service)
                .setPti(drill.pti).build();
        assertTrue(ble.runLegacy(loan, drill.address));
        assertEquals("Ann", loan.getLoanToName().trim());
        // A tolerance of 5 allows for the seconds that pass between computing due and reading the
        // loan back.
        assertEquals(7200, loan.getLoanToDuration(), 5);

        assertTrue(ble.runLegacy(new ReclaimOperation.Builder().setDevice(device).setService(ble.service).build(), drill.address));
        // Both the tool's loan and the Device's mLoaned flag must be cleared.
        assertFalse(drill.isLoaned() || device.mLoaned);

        assertTrue(ble.runLegacy(new DecommissionOperation(ble.service, device), drill.address));
        assertFalse(drill.commissioned);
    }

    @Test
    public void entersConfigModeOnceTheButtonIsPressedAndReadsTheTables() throws Exception {
        SimulatedPowerTool drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:04", 0xFE0301));
        ble = BleHarness.start();
        Device device = known(drill);
        // Table 1 entry 3 is later read back through getByte1()[3].
        drill.configTables[1][3] = 77;

        EnableConfigModeOperation enable = new EnableConfigModeOperation.Builder().setService(ble.service)
                .setDeviceAddress(drill.address).setModelNumber("DCD").setDevicePassword(PASSWORD).setPti(drill.pti).build();
        // The button is pressed only once the drill reports config state 1, so enabling must wait
        // for the press to succeed.
        assertTrue(ble.runLegacyOverTime(enable, drill.address, () -> {
            if (drill.configState == 1) {
                drill.pressButton();
            }
        }));
        assertEquals(77, enable.getByte1()[3]);
        assertEquals(3, enable.getByte3()[0]);
    }

    @Test
    public void readsTheDrillDiagnostics() throws Exception {
        SimulatedPowerTool drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:05", 0xFE0301));
        ble = BleHarness.start();
        Device device = known(drill);
        // One read keyed on the total runtime characteristic fills several getters; the expected
        // values are the simulated drill's own, not set in this test.
        DrillReadOperation read = new DrillReadOperation.Builder().setService(ble.service).setDevice(device)
                .setCharacteristicUuid(com.telsatix.ble.BLEParameters.DRILL_TOTAL_RUNTIME).setDevicePassword(PASSWORD).build();
        assertTrue(ble.runLegacy(read, drill.address));
        assertEquals(600, read.getTotalRuntime());
        assertEquals(5321, read.getTotalTriggerPulls());
        assertEquals("01.07", read.getSbsFirmware());
        assertEquals(17, read.getLastShutDown());
    }

    @Test
    public void failsAfterAWrongPasswordOrAGattFailureAndWorksOnceTheToolRecovers() throws Exception {
        SimulatedPowerTool drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:06", 0xFE0301));
        ble = BleHarness.start();
        Device device = known(drill);
        // Same drill, but a Device holding a password the tool does not have.
        Device wrong = BleHarness.device(drill, "WRONG999");
        // the tool answers 0 on the auth status, so nothing is written and the runner times out
        assertFalse(ble.runLegacyOverTime(new WriteOperation.Builder().setService(ble.service).setDevice(wrong)
                .setCharacteristicUuid(com.telsatix.ble.BLEParameters.DRILL_ENABLE_UUID_DEF).setPayload(false).build(), drill.address, () -> { }));
        // The failed write leaves the drill enabled.
        assertTrue(drill.enabled);

        // The next connection to the drill fails with GATT_FAILURE, so this write must report
        // failure.
        drill.failConnection = android.bluetooth.BluetoothGatt.GATT_FAILURE;
        assertFalse(ble.runLegacy(new WriteOperation.Builder().setService(ble.service).setDevice(device)
                .setCharacteristicUuid(com.telsatix.ble.BLEParameters.DRILL_ENABLE_UUID_DEF).setPayload(false).build(), drill.address));
        drill.failConnection = 0;
        // After clearing the failure, the drill is registered with the service again before the
        // write is retried.
        known(drill);
        assertTrue(ble.runLegacy(new WriteOperation.Builder().setService(ble.service).setDevice(device)
                .setCharacteristicUuid(com.telsatix.ble.BLEParameters.DRILL_ENABLE_UUID_DEF).setPayload(false).build(), drill.address));
        // The retried write of false disables the drill.
        assertFalse(drill.enabled);
    }

    @Test
    public void commissionsAConnectorAndUntethersIt() throws Exception {
        // 0xFE0102 is used here, not the connector PTI 0xFE0101 that ScanRecords defines.
        SimulatedPowerTool connector = SimulatedAir.add(SimulatedPowerTool.connector("AA:BB:CC:01:01:02", 0xFE0102));
        ble = BleHarness.start();
        Advertisement advertisement = pairingScan(connector);
        CommissionConnectorOperation commission = new CommissionConnectorOperation.Builder().setService(ble.service)
                .setDeviceAddress(connector.address).setDeviceName("Van").setDevicePassword(PASSWORD).setModelNumber("CONNECTOR")
                .setTool_product_type_index(advertisement.getProductTypeIndex()).setBeaconUuid(UUID.randomUUID().toString()).build();
        assertTrue(ble.runLegacy(commission, connector.address));
        assertTrue(connector.commissioned);

        Device device = commission.getDevice();
        // Presets the tether value to 1 so the connector starts tethered; the write of false
        // through getTetherUUID for its PTI must clear it.
        connector.values.put(connector.uuidOf(Role.TETHER), new byte[]{1});
        assertTrue(ble.runLegacy(new WriteOperation.Builder().setService(ble.service).setDevice(device)
                .setCharacteristicUuid(com.telsatix.ble.BLEParameters.getTetherUUID(connector.pti)).setPayload(false).build(), connector.address));
        assertFalse(connector.isTethered());
    }
}
