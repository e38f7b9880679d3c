/*
 * Wires the BLE service the way the app's connector does and drives a full pairing through it. A
 * scan listener captures an uncommissioned drill's advertisement, and a CommissionOperation built
 * from that advertisement runs through an OperationRunner. A characteristic listener collects
 * every value the service reports. The test passes only when the operation and the runner both
 * report success, the simulated drill ends up commissioned, and the serial number read from it has
 * reached the characteristic listener.
 */
package com.telsatix.ble.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsatix.ble.BleHarness;
import com.telsatix.ble.advertisement.DrillAdvertisement;
import com.telsatix.ble.device.DeviceCharacteristicListener;
import com.telsatix.ble.device.DeviceScanListener;
import com.telsatix.ble.operation.CommissionOperation;
import com.telsatix.ble.operation.Operation;
import com.telsatix.ble.operation.OperationRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;
import unnamed.BleGattCharacteristic;

/**
 * The service wired as BleServiceConnector wires it: a scan lambda, a listener of characteristic
 * values and an OperationRunner made with its listener, which the service feeds itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectorWiringTest {
    private BleHarness ble;

    @Before
    public void setUp() {
        SimulatedAir.install();
    }

    @After
    public void tearDown() {
        // The harness is started inside the test, so it is still null if the test failed before
        // reaching that point.
        if (ble != null) {
            ble.stop();
        }
        SimulatedAir.shutdown();
    }

    @Test
    public void pairsANewDrillFoundByTheScanLambdaThroughTheServiceFedRunner() throws Exception {
        SimulatedPowerTool drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:08:01", 0xFE0301));
        // The harness is started with no tool given, unlike in the operation tests, so the drill
        // has to be found by scanning.
        ble = BleHarness.start();
        AtomicReference<DeviceScanListener.ScanResult> scanned = new AtomicReference<>();
        // A copy-on-write list lets the final stream iterate over the values even while callbacks
        // may still be adding to it.
        List<BleGattCharacteristic> values = new CopyOnWriteArrayList<>();
        AtomicReference<Boolean> runnerDone = new AtomicReference<>();
        ble.service.addScanListener(scanned::set);
        ble.service.addCharacteristicListener(new DeviceCharacteristicListener() {
            @Override
            public void onCharacteristicChanged(String macAddress, BleGattCharacteristic characteristic) {
                values.add(characteristic);
            }
        });
        OperationRunner runner = new OperationRunner(ble.service, new OperationRunner.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(boolean success) {
                runnerDone.set(success);
            }
        });

        // Pairing mode is switched on before the uncommissioned scan is requested.
        ble.service.mIsPairing = true;
        ble.service.requestUncommissionedScan_();
        // Advertises again on each check until the scan listener has captured a result.
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return scanned.get() != null;
        });
        assertEquals(drill.address, scanned.get().getDevice().getAddress());
        assertTrue(scanned.get().getAdvertisement() instanceof DrillAdvertisement);

        AtomicReference<Boolean> paired = new AtomicReference<>();
        // The product type index comes from the scanned advertisement rather than being set by
        // hand.
        CommissionOperation commission = CommissionOperation.getBuilder(scanned.get().getAdvertisement())
                .setService(ble.service).setDeviceAddress(drill.address).setDeviceName("Site drill")
                .setDevicePassword("PASS1234").setModelNumber("DCD")
                .setTool_product_type_index(scanned.get().getAdvertisement().getProductTypeIndex())
                .setBeaconUuid("0f0e0d0c-0b0a-0908-0706-050403020100").build();
        commission.setListener(new Operation.Listener() {
            @Override
            public void onComplete(boolean success) {
                paired.set(success);
            }
        });
        // The operation must be set on the runner before startPairing runs it against the address.
        runner.setOperation(commission);
        runner.startPairing(drill.address);
        // Waits for both listeners, because the operation and the runner report completion
        // separately. settle then lets any remaining callbacks arrive before the collected values
        // are checked.
        SimulatedAir.runUntil(() -> paired.get() != null && runnerDone.get() != null);
        SimulatedAir.settle();

        assertTrue(paired.get());
        assertTrue(runnerDone.get());
        assertTrue(drill.commissioned);
        // 0x2A25 is the standard Serial Number String characteristic. The value the listener saw
        // is decoded as UTF-8 and trimmed before it is compared with the drill's own text.
        String serial = drill.text(stubs.ble.SimulatedTool.uuid16(0x2A25));
        assertTrue(values.stream().anyMatch(c -> c.getUuid().equals(stubs.ble.SimulatedTool.uuid16(0x2A25))
                && serial.equals(new String(c.getValue(), StandardCharsets.UTF_8).trim())));
    }
}
