/*
 * Covers work lights, HT lights and a laser distance meter on both paths. Legacy operations run
 * through runLegacy; the ...New operations run through run and address characteristics by service
 * and characteristic names. Tools either get commissioned via a pairing scan, get registered
 * through known(), or are marked commissioned by commissioned() before BleHarness.start is given
 * them. The meter test drives ble.runner directly with a listener, because its read reports more
 * than one value. Each report is appended to a list that the test polls with runUntil.
 */
package com.telsatix.ble.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.BleHarness;
import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.util.htas.BleServiceModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedHtLight;
import stubs.ble.SimulatedLdm;
import stubs.ble.SimulatedLight;
import stubs.ble.SimulatedTool;

/** Work lights, HT lights and laser distance meters, on both paths, against simulated tools. */
@RunWith(RobolectricTestRunner.class)
public class LightAndMeterOperationsTest {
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

    private Advertisement pairingScan(SimulatedTool tool) throws Exception {
        ble.service.mIsPairing = true;
        ble.service.requestUncommissionedScan_();
        return ble.scanFor(tool.address);
    }

    /**
     * Marks the tool commissioned and stores the password first, then registers the address and
     * scans so the service sees its advertisement; the Device itself is built by the harness.
     */
    private Device known(SimulatedTool tool) throws Exception {
        tool.commissioned = true;
        tool.password = PASSWORD.getBytes(StandardCharsets.US_ASCII);
        ble.service.commissionDevice(tool.address);
        ble.service.requestUncommissionedScan_();
        ble.scanFor(tool.address);
        return BleHarness.device(tool, PASSWORD);
    }

    /**
     * Unlike known(), this touches only the simulated tool, so it can be applied before
     * SimulatedAir.add and BleHarness.start.
     */
    private static <T extends SimulatedTool> T commissioned(T tool) {
        tool.commissioned = true;
        tool.password = PASSWORD.getBytes(StandardCharsets.US_ASCII);
        return tool;
    }

    @Test
    public void controlsAnAreaLightAndSavesItsSchedule() throws Exception {
        SimulatedLight light = SimulatedAir.add(new SimulatedLight("AA:BB:CC:01:00:01", 0x010001));
        ble = BleHarness.start();
        Device device = known(light);

        // One write sets both sides: the first byte goes to the left intensity and the second to
        // the right, 40 and 60 here.
        assertTrue(ble.runLegacy(new WriteOperation.Builder().setService(ble.service).setDevice(device)
                .setCharacteristicUuid(BLEParameters.AREA_LIGHT_INTENSITY_BOTH).setPayloadValue(new byte[]{40, 60}).build(), light.address));
        assertTrue(ble.runLegacy(new WriteOperation.Builder().setService(ble.service).setDevice(device)
                .setCharacteristicUuid(BLEParameters.AREA_LIGHT_ECO_MODE).setPayload(true).build(), light.address));
        assertEquals(40, light.leftIntensity);
        assertEquals(60, light.rightIntensity);
        assertTrue(light.eco);

        // Two 4-byte events; the read below must return them joined in order, as 8 bytes.
        ArrayList<byte[]> events = new ArrayList<>(Arrays.asList(new byte[]{1, 2, 3, 4}, new byte[]{5, 6, 7, 8}));
        assertTrue(ble.runLegacy(new LightScheduleOperation.Builder().setService(ble.service).setDevice(device)
                .setChunkedByte(events).setRepetitionAdder(7).setScheduleOperationType(LightScheduleOperation.SCHEDULE_SAVE).build(), light.address));
        assertTrue(light.scheduleActive);

        // A read is built with an empty chunk list; its result comes back in scheduleData.
        LightScheduleOperation read = new LightScheduleOperation.Builder().setService(ble.service).setDevice(device)
                .setChunkedByte(new ArrayList<>()).setScheduleOperationType(LightScheduleOperation.SCHEDULE_READ).build();
        assertTrue(ble.runLegacy(read, light.address));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, read.scheduleData);
    }

    @Test
    public void schedulesAndDrivesACompactLightThroughTheLibrary() throws Exception {
        SimulatedLight light = SimulatedAir.add(commissioned(new SimulatedLight("AA:BB:CC:08:03:01", 0xFE0803)));
        ble = BleHarness.start(light);
        Device device = BleHarness.device(light, PASSWORD);

        // Writing 1 to virtualButton must turn on only the left side.
        assertTrue(ble.run(new WriteOperationNew.Builder().setService(ble.service).setDevice(device).setServiceIdName("light")
                .setCharacteristicName("virtualButton").setPayloadData(new byte[]{1}).build(), light.address));
        assertTrue(light.leftOn && !light.rightOn);

        ArrayList<byte[]> events = new ArrayList<>(Arrays.asList(new byte[]{9, 9, 9, 9}));
        assertTrue(ble.run(new LightScheduleOperationNew.Builder().setService(ble.service).setDevice(device)
                .setServiceIdName("area_light").setCharacteristicName("schedule_event").setChunkedBytes(events)
                .setRepetitionAdder(1).build(), light.address));
        // The schedule's activation is waited for after run returns, rather than asserted at once.
        SimulatedAir.runUntil(() -> light.scheduleActive);

        LightReadScheduleOperationNew read = new LightReadScheduleOperationNew.Builder().setService(ble.service).setDevice(device).build();
        assertTrue(ble.run(read, light.address));
        assertArrayEquals(new byte[]{9, 9, 9, 9}, read.getScheduleData());
    }

    @Test
    public void commissionsAnHtLightAndTogglesAndDimsIt() throws Exception {
        SimulatedHtLight light = SimulatedAir.add(new SimulatedHtLight("AA:BB:CC:08:01:01", 0xFE0801));
        ble = BleHarness.start();
        Advertisement advertisement = pairingScan(light);
        CommissionOperation commission = CommissionOperation.getBuilder(advertisement).setService(ble.service)
                .setDeviceAddress(light.address).setDeviceName("Hall").setDevicePassword(PASSWORD).setModelNumber("Light")
                .setTool_product_type_index(advertisement.getProductTypeIndex()).setBeaconUuid(UUID.randomUUID().toString()).build();
        // The builder returns the HT light subclass for this advertisement.
        assertTrue(commission instanceof CommissionHTLightOperation);
        assertTrue(ble.runLegacy(commission, light.address));
        assertTrue(light.commissioned);

        Device device = commission.getDevice();
        assertTrue(ble.runLegacy(new HtLightWriteOperation.Builder().setService(ble.service).setDevice(device)
                .setCommandType(HtLightWriteOperation.CMD_HTAS_LIGHT_TOGGLE).setPayloadValue(new byte[0]).build(), light.address));
        assertTrue(light.on);
        assertTrue(ble.runLegacy(new HtLightWriteOperation.Builder().setService(ble.service).setDevice(device)
                .setCommandType(HtLightWriteOperation.CMD_HTAS_LIGHT_SLIDER).setPayloadValue(new byte[]{80}).build(), light.address));
        assertEquals(80, light.intensity);
    }

    @Test
    public void commissionsAMeterAndReadsItsMeasurements() throws Exception {
        SimulatedLdm meter = SimulatedAir.add(new SimulatedLdm("AA:BB:CC:07:01:01", 0xFE0701));
        ble = BleHarness.start();
        Advertisement advertisement = pairingScan(meter);
        CommissionOperation commission = CommissionOperation.getBuilder(advertisement).setService(ble.service)
                .setDeviceAddress(meter.address).setDeviceName("Meter").setDevicePassword(PASSWORD).setModelNumber("LDM")
                .setTool_product_type_index(advertisement.getProductTypeIndex()).setBeaconUuid(UUID.randomUUID().toString()).build();
        assertTrue(ble.runLegacy(commission, meter.address));
        // "LDM" is given, but the device must end with "LDM99".
        assertEquals("LDM99", commission.getDevice().getModelNumber());

        ArrayList<BleServiceModel> characteristics = new ArrayList<>();
        // A single characteristic is read: DISTANCE in the meter's PRIMARY service.
        characteristics.add(new BleServiceModel(SimulatedLdm.PRIMARY, SimulatedLdm.DISTANCE));
        List<String> values = new ArrayList<>();
        LDMReadOperation read = new LDMReadOperation.Builder().setService(ble.service).setCharacteristic(characteristics).build();
        // Called once for each reported value; each call appends dataValue, a JSON string with
        // characteristic_value and characteristic_uuid keys.
        read.setListener(new Operation.SimpleListener() {
            @Override
            public void onComplete(Operation operation, boolean success) {
                values.add(read.dataValue);
            }
        });
        // Started on the runner directly, not through run, so the test can keep waiting for
        // further reports after the first one.
        ble.runner.setOperation(read);
        ble.runner.start(meter.address);
        SimulatedAir.runUntil(() -> !values.isEmpty());
        // The first report carries the value "87".
        assertEquals("87", new JSONObject(values.get(0)).getString("characteristic_value"));
        SimulatedAir.settle();
        // A new measurement of 2345 must be reported as a value containing "2.345"; the test waits
        // until the latest report has it.
        meter.measure(2345);
        SimulatedAir.runUntil(() -> values.get(values.size() - 1).contains("2.345"));
        // The later report must name the DISTANCE characteristic as its source.
        assertEquals(SimulatedLdm.DISTANCE.toString(), new JSONObject(values.get(values.size() - 1)).getString("characteristic_uuid"));
    }
}
