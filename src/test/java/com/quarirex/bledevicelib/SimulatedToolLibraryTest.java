/*
 * Drives the device library end to end against devices simulated by SimulatedAir. A drill with PTI
 * 0xFE0301 is present in every test, and a rotary laser is added for the provisioning test. Tests
 * scan, connect, read, write, subscribe, authenticate, bond and provision through the library's
 * futures, each awaited with SimulatedAir.await. Results are then compared with the simulated
 * device's own state. The manager starts after the drill is added and is destroyed before the
 * simulation shuts down.
 */
package com.quarirex.bledevicelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;

import com.quarirex.bledevicelib.requestresponse.ProvisionUtil;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleError.BleWriteNotPermitted;
import com.quarirex.blelib.Constants;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;
import stubs.ble.SimulatedRotaryLaser;

@RunWith(RobolectricTestRunner.class)
public class SimulatedToolLibraryTest {
    private SBDDeviceManager manager;
    private SimulatedPowerTool drill;

    @Before
    public void setUp() throws Exception {
        SimulatedAir.install();
        drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:01", 0xFE0301));
        manager = SBDDeviceManager.getInstance();
        manager.startUp(RuntimeEnvironment.getApplication(), false, "ble_devices.json");
    }

    @After
    public void tearDown() {
        // Teardown runs in the reverse order of setup: the manager goes first, then the
        // simulation.
        SBDDeviceManager.destroyInstance(0);
        SimulatedAir.shutdown();
    }

    /**
     * Builds a library device for a simulated tool from its address and the definition found by
     * PTI; the last argument is passed as null.
     */
    private SBDBleDevice device(SimulatedPowerTool tool, String pti) {
        return manager.createSBDBleDeviceByAddress(new WeakReference<>(RuntimeEnvironment.getApplication()),
                manager.getDeviceDefinitionByPTI(pti), BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tool.address), null);
    }

    /**
     * Connects, writes 1 to the pairing control and then sends the password as ASCII. Each step is
     * awaited, so the writes reach the tool in that order.
     */
    private void authenticate(SBDBleDevice device, String password) throws Exception {
        SimulatedAir.await(device.getConnectFuture(false));
        SimulatedAir.await(device.writeCharacteristic("pair", "pairing_control_uuid", new byte[]{1}));
        SimulatedAir.await(device.writeCharacteristic("pair", "auth_password", password.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void scanFindsAToolAndMapsItToItsDefinition() throws Exception {
        List<SBDBleDevice> found = new ArrayList<>();
        manager.scan(new WeakReference<>(RuntimeEnvironment.getApplication()),
                (SBDDeviceManager.ScanCallback) found::add, true);
        // Each pass advertises once more, until the scan callback has reported a device.
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return !found.isEmpty();
        });
        assertEquals(drill.address, found.get(0).getAddress());
        assertEquals("FE0301", found.get(0).deviceDefinition.ptiCode);
    }

    @Test
    public void connectsReadsWritesSubscribesAndReadsBack() throws Exception {
        SBDBleDevice device = device(drill, "FE0301");
        SimulatedAir.await(device.getConnectFuture(false));
        assertEquals("DCD791", new String(SimulatedAir.await(device.readCharacteristic("device_info", "model")), StandardCharsets.UTF_8));

        authenticate(device, "SECRET01");
        List<byte[]> seen = new ArrayList<>();
        // The subscription is in place before the tool announces, so the later notification cannot
        // be missed.
        SimulatedAir.await(device.subNotify("power_tool", "loan_name", value -> seen.add(value)));
        SimulatedAir.await(device.writeCharacteristic("power_tool", "enable", new byte[]{0}));
        SimulatedAir.await(device.writeCharacteristic("power_tool", "loan_name", "Ann".getBytes(StandardCharsets.US_ASCII)));
        assertFalse(drill.enabled);
        assertArrayEquals(new byte[]{0}, SimulatedAir.await(device.readCharacteristic("power_tool", "enable")));
        // The tool pushes a new value unprompted, and runUntil keeps the simulation running until
        // the notification arrives.
        drill.announce(drill.uuidOf(stubs.ble.SimulatedTool.Role.LOAN_NAME), "Bob".getBytes(StandardCharsets.US_ASCII));
        SimulatedAir.runUntil(() -> !seen.isEmpty());
        assertEquals("Bob", new String(seen.get(0), StandardCharsets.US_ASCII));
        assertTrue(device.isConnected());
    }

    @Test
    public void refusesProtectedWritesAfterAWrongPassword() throws Exception {
        SBDBleDevice device = device(drill, "FE0301");
        // With the right password, commissioning is allowed. After the disconnect, the test waits
        // until the tool itself sees the link gone, so the next connect opens a new link.
        authenticate(device, "SECRET01");
        SimulatedAir.await(device.writeCharacteristic("pair", "commission_uuid", new byte[]{1}));
        assertTrue(drill.commissioned);
        SimulatedAir.await(device.disconnect());
        SimulatedAir.runUntil(() -> !drill.isLinked());

        // The new link with a wrong password must not inherit the earlier authentication: the
        // protected write fails with BleWriteNotPermitted and the tool stays enabled.
        authenticate(device, "WRONG999");
        try {
            SimulatedAir.await(device.writeCharacteristic("power_tool", "enable", new byte[]{0}));
            fail("an unauthenticated link may not disable the tool");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof BleWriteNotPermitted);
        }
        assertTrue(drill.enabled);
    }

    @Test
    public void aConnectBeforeTheGattReportsTheDisconnectKeepsTheNewLink() throws Exception {
        SBDBleDevice device = device(drill, "FE0301");
        SimulatedAir.await(device.getConnectFuture(false));
        // The reconnect is chained on the direct executor, so it is issued as soon as the
        // disconnect future completes. settle then lets the pending link events arrive, and the
        // read proves they did not tear down the new link.
        SimulatedAir.await(device.disconnect().transformAsync(v -> device.getConnectFuture(false), Constants.directExecutor));
        SimulatedAir.settle();
        assertEquals("DCD791", new String(SimulatedAir.await(device.readCharacteristic("device_info", "model")), StandardCharsets.UTF_8));
    }

    @Test
    public void failsWhenTheToolStopsAnswering() throws Exception {
        SBDBleDevice device = device(drill, "FE0301");
        SimulatedAir.await(device.getConnectFuture(false));
        // With the tool silent, the read's future fails with a BleError rather than hanging.
        drill.answering = false;
        try {
            SimulatedAir.await(device.readCharacteristic("device_info", "serial"));
            fail("a silent tool times out the read");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof BleError);
        }
    }

    @Test
    public void bondsAndRemovesTheBond() throws Exception {
        SBDBleDevice device = device(drill, "FE0301");
        // bond(false) creates the bond and bond(true) removes it, as the tool's bonded flag shows.
        SimulatedAir.await(device.bond(false));
        assertTrue(drill.bonded);
        assertTrue(SimulatedAir.await(device.isBonded()));
        SimulatedAir.await(device.bond(true));
        assertFalse(drill.bonded);
    }

    @Test
    public void provisionsConnectsSafelyAndDeprovisionsARotaryLaser() throws Exception {
        SimulatedRotaryLaser laser = SimulatedAir.add(new SimulatedRotaryLaser("AA:BB:CC:00:09:01", 0xFE0901));
        // The FE0901 definition names RequestResponseDevice as its custom class, which is why the
        // cast holds.
        RequestResponseDevice device = (RequestResponseDevice) manager.createSBDBleDeviceByAddress(
                new WeakReference<>(RuntimeEnvironment.getApplication()), manager.getDeviceDefinitionByPTI("FE0901"),
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(laser.address), null);

        SimulatedAir.await(device.getConnectFuture(false));
        // Provisioning answers the tokens the laser holds, and they are kept for the safe connect
        // on the next link.
        RequestResponseDevice.ProvisioningTokens tokens = SimulatedAir.await(ProvisionUtil.provision(device));
        assertArrayEquals(laser.userToken, tokens.userToken);
        assertArrayEquals(laser.uid, tokens.uid);

        SimulatedAir.await(device.disconnect());
        SimulatedAir.runUntil(() -> !laser.isLinked());
        SimulatedAir.await(device.getConnectFuture(false));
        // safeConnect with the saved tokens must succeed on the fresh link and leave the device
        // provisioned.
        assertNotNull(SimulatedAir.await(ProvisionUtil.safeConnect(device, tokens)));
        assertTrue(device.isProvisioned());

        // Deprovisioning must clear the laser's user token.
        SimulatedAir.await(ProvisionUtil.deprovision(device));
        assertNull(laser.userToken);
    }
}
