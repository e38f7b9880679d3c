package com.quarirex.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarirex.bledevicelib.SBDDeviceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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
    @After
    public void tearDown() {
        SBDDeviceManager.destroyInstance(0);
        SimulatedAir.shutdown();
    }

    @Test
    public void updatesASimulatedDrillThroughNordicsDfuService() throws Exception {
        SimulatedAir.install();
        SimulatedPowerTool drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:01", 0xFE0301));
        SimulatedDfu bootloader = new SimulatedDfu(drill, FirmwareUpdate.DRILL_SERVICE, FirmwareUpdate.DFU_COMMAND);
        SimulatedDfu.hostServices();
        List<String> printed = new ArrayList<>();

        assertEquals("3.1.0", FirmwareUpdate.update(drill.address, "3.1.0", printed::add));
        assertEquals("3.1.0", drill.text(SimulatedTool.uuid16(0x2A26)));
        assertFalse(bootloader.running);
        assertTrue(printed.toString(), printed.contains("progress 100%") && printed.contains("update done"));
        assertFalse(DfuManager.isDfuInProgress());
    }
}
