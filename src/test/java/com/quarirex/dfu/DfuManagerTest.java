/*
 * Runs FirmwareUpdate end to end against a simulated drill whose DFU bootloader is hosted by
 * SimulatedDfu, so Nordic's DFU library runs its own code over the simulated radio. Each test
 * starts from a fresh simulated radio. Teardown destroys the device manager singleton and shuts
 * the radio down, so one test's connections never reach the next. One case checks a successful
 * update, the other that a refused command leaves the drill unchanged and DfuManager free for
 * another update.
 */
package com.quarirex.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarirex.bledevicelib.SBDDeviceManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.FirmwareUpdate;
import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedDfu;
import stubs.ble.SimulatedPowerTool;
import stubs.ble.SimulatedTool;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "no.nordicsemi.android.dfu.internal", shadows = SimulatedDfu.ShadowArchiveInputStream.class)
public class DfuManagerTest {
    private SimulatedPowerTool drill;
    private SimulatedDfu bootloader;
    private final List<String> printed = new ArrayList<>();

    @Before
    public void setUp() {
        SimulatedAir.install();
        drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:01", 0xFE0301));
        bootloader = new SimulatedDfu(drill, FirmwareUpdate.DRILL_SERVICE, FirmwareUpdate.DFU_COMMAND);
        SimulatedDfu.hostServices();
    }

    @After
    public void tearDown() {
        SBDDeviceManager.destroyInstance(0);
        SimulatedAir.shutdown();
    }

    @Test
    public void updatesASimulatedDrillThroughNordicsDfuService() throws Exception {
        assertEquals("3.1.0", FirmwareUpdate.update(drill.address, "3.1.0", printed::add));
        // 0x2A26 is the standard Firmware Revision String characteristic, so the drill itself now
        // reports the new version.
        assertEquals("3.1.0", drill.text(SimulatedTool.uuid16(0x2A26)));
        assertFalse(bootloader.running);
        assertTrue(printed.toString(), printed.contains("progress 100%") && printed.contains("update done"));
        assertFalse(DfuManager.isDfuInProgress());
    }

    @Test
    public void aRefusedDfuCommandEndsTheUpdateWithItsErrorAndAllowsTheNext() throws Exception {
        // Commissioned with a password other than the one the update uses, the drill refuses the
        // DFU command.
        drill.commissioned = true;
        drill.password = "OTHER123".getBytes(StandardCharsets.US_ASCII);
        try {
            FirmwareUpdate.update(drill.address, "3.1.0", printed::add);
            fail("a drill of another password refuses the DFU command");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("update failed: "));
        }
        // Both flags must be cleared after the failure, or the next update would find a DFU still
        // in progress.
        assertFalse(DfuManager.isDfuInProgress());
        assertFalse(bootloader.running);
        assertEquals("3.0.1", drill.text(SimulatedTool.uuid16(0x2A26)));
    }
}
