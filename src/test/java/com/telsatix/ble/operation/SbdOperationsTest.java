/*
 * Runs the library's tool operations against one simulated drill that starts commissioned with a
 * known password. Each test checks both the result an operation reports and the state the
 * simulated tool is left in. Every test gets fresh simulated air and a harness connected to the
 * drill. ble.run executes one operation against an address and answers whether it succeeded, so
 * the tests chain operations one after another. The config-mode test drives its first operation by
 * hand, because that step waits for a button press on the tool.
 */
package com.telsatix.ble.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telsatix.ble.BleHarness;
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
import stubs.ble.SimulatedTool.Role;
import unnamed.DrillDevice;

/** The operations of the tools' library path (SBDBleDevice), against commissioned simulated tools. */
@RunWith(RobolectricTestRunner.class)
public class SbdOperationsTest {
    /**
     * The password is stored on the simulated drill as US-ASCII bytes and given to every Device
     * built by device(), so the two match unless a test supplies another one.
     */
    private static final String PASSWORD = "PASS1234";
    private SimulatedPowerTool drill;
    private BleHarness ble;

    @Before
    public void setUp() throws Exception {
        // The simulated air must be installed before a tool is added to it and before the harness
        // starts.
        SimulatedAir.install();
        drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:01", 0xFE0301));
        // The drill starts commissioned with its password already stored, so operations that need
        // a commissioned tool can run without pairing first.
        drill.commissioned = true;
        drill.password = PASSWORD.getBytes(StandardCharsets.US_ASCII);
        ble = BleHarness.start(drill);
    }

    @After
    public void tearDown() {
        ble.stop();
        SimulatedAir.shutdown();
    }

    /**
     * Builds a new Device from the drill and the shared password for each call, so each operation
     * gets its own instance.
     */
    private Device device() {
        return BleHarness.device(drill, PASSWORD);
    }

    @Test
    public void tethersAndLoansAndReclaimsATool() throws Exception {
        // The payload is two four-byte little-endian values, 0x0E10 = 3600 and 0x3C = 60, and the
        // drill is expected to store all eight bytes unchanged in its tether-config
        // characteristic.
        assertTrue(ble.run(new TetherOperationNew.Builder().setService(ble.service).setDevice(device())
                .setPayloadData(new byte[]{0x10, 0x0E, 0, 0, 0x3C, 0, 0, 0}).build(), drill.address));
        assertTrue(drill.isTethered());
        assertArrayEquals(new byte[]{0x10, 0x0E, 0, 0, 0x3C, 0, 0, 0}, drill.value(drill.uuidOf(Role.TETHER_CONFIG)));

        // The due time is in epoch seconds, one day (86400 s) from now.
        long dueSeconds = System.currentTimeMillis() / 1000 + 86400;
        assertTrue(ble.run(new LentOperation(ble.service, device(), "Ann", "DCD", dueSeconds, false), drill.address));
        assertTrue(drill.isLoaned());
        assertEquals("Ann", drill.text(drill.uuidOf(Role.LOAN_NAME)).trim());

        // When given only an action string, LentOperation reads the loan state back instead of
        // writing it, and the later "reclaim" instance ends the loan.
        LentOperation info = new LentOperation(ble.service, device(), "lent_info");
        assertTrue(ble.run(info, drill.address));
        assertEquals("Ann", info.getLoanedTo().trim());
        // The delta of 5 allows for the seconds that pass between writing the due time and reading
        // the duration back, so a reading of 86398 still passes.
        assertEquals(86400, info.getLoanDuration(), 5);

        assertTrue(ble.run(new LentOperation(ble.service, device(), "reclaim"), drill.address));
        assertFalse(drill.isLoaned());
    }

    @Test
    public void writesOneCharacteristicAndReadsTheDiagnostics() throws Exception {
        assertTrue(ble.run(new WriteOperationNew.Builder().setService(ble.service).setDevice(device())
                .setServiceIdName("power_tool").setCharacteristicName("enable").setPayload(false).build(), drill.address));
        assertFalse(drill.enabled);
        // Identify takes an empty payload, and the drill counts each write, so exactly one is
        // expected.
        assertTrue(ble.run(new WriteOperationNew.Builder().setService(ble.service).setDevice(device())
                .setServiceIdName("power_tool").setCharacteristicName("identify").setPayloadData(new byte[]{}).build(), drill.address));
        assertEquals(1, drill.identifyCount);

        // The diagnostic operation works on a DrillDevice rather than a Device, so the address,
        // PTI and password are copied onto it by hand. The operation then fills in the readings,
        // which are checked against the simulated drill's fixed values.
        DrillDevice drillDevice = new DrillDevice();
        drillDevice.setMacAddress(drill.address);
        drillDevice.setPti(drill.pti);
        drillDevice.setPassword(PASSWORD);
        assertTrue(ble.run(new ToolDiagnosticOperation(drillDevice, ble.service), drill.address));
        assertEquals(600, drillDevice.getTotalRuntime());
        assertEquals(5321, drillDevice.getTotalTriggerPulls());
        assertEquals(17, drillDevice.getLastShutDown());
        assertEquals("01.07", drillDevice.getSbsFirmwareVersion());
        assertEquals("0B", drillDevice.getSbsHardwareVersion());
    }

    @Test
    public void entersConfigModeReadsUpdatesSavesAndLeavesIt() throws Exception {
        EnableConfigModeDrills enable = new EnableConfigModeDrills(ble.service, device());
        enable.setListener(new Operation.SimpleListener());
        // onStart is called directly instead of through ble.run, because entering config mode
        // waits for a button press. The test waits for the drill to reach config state 1, presses
        // the button, and then waits until the operation has read its bytes.
        enable.onStart(drill.address);
        SimulatedAir.runUntil(() -> drill.configState == 1);
        drill.pressButton();
        SimulatedAir.runUntil(() -> enable.getByte0() != null);
        assertEquals(3, enable.getByte3()[0]);
        assertEquals(0, enable.getByte0()[0]);

        // Builds a 20-byte table whose byte 0 (2) is expected to select the drill's table 2, with
        // byte 5 landing at index 5 of that table.
        byte[] table = new byte[20];
        table[0] = 2;
        table[5] = 42;
        assertTrue(ble.run(new ConfigDataUpdate(ble.service, device(), ConfigDataUpdate.ACTION_CHARACTERISTIC_WRITTEN_PAYLOAD_1, table, null), drill.address));
        // The write is followed by a save with the same table index and then a read. The value is
        // checked on the drill and then again through a separate read operation.
        assertTrue(ble.run(new ConfigDataUpdate(ble.service, device(), ConfigDataUpdate.ACTION_SAVE_TOOL_CONFIG, new byte[]{2}, null), drill.address));
        assertTrue(ble.run(new ConfigDataUpdate(ble.service, device(), ConfigDataUpdate.ACTION_CHARACTERISTIC_READ, null, null), drill.address));
        assertEquals(42, drill.configTables[2][5]);

        ConfigDataReadDrills read = new ConfigDataReadDrills(ble.service, device());
        assertTrue(ble.run(read, drill.address));
        assertEquals(42, read.getByte2()[5]);

        // Exiting with a zero byte is expected to return the drill to config state 0.
        assertTrue(ble.run(new ConfigDataUpdate(ble.service, device(), ConfigDataUpdate.ACTION_EXIT_TOOL_CONFIG, new byte[]{0}, null), drill.address));
        assertEquals(0, drill.configState);
    }

    @Test
    public void decommissionsATool() throws Exception {
        // A successful decommission clears both the commissioned flag and the stored password.
        assertTrue(ble.run(new DecommissionOperationNew(ble.service, device()), drill.address));
        assertFalse(drill.commissioned);
        assertNull(drill.password);
    }

    @Test
    public void failsWithAWrongPassword() throws Exception {
        // With a password that does not match, the run reports failure and the drill stays
        // commissioned.
        assertFalse(ble.run(new DecommissionOperationNew(ble.service, BleHarness.device(drill, "WRONG999")), drill.address));
        assertTrue(drill.commissioned);
    }
}
