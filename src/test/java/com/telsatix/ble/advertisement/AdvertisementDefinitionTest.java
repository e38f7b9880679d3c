/*
 * Checks, for each family that can be parsed both ways, that reading its advertisement through the
 * ble_devices.json definition gives the same public fields as the hand-coded offset parser. Before
 * each test a fresh SBDDeviceManager is started on that asset, and after each it is destroyed.
 * assertMirrored looks up the definition and pins its property names to the family's enum. It then
 * feeds one record and 63 randomized copies to both parsers and compares the results by
 * reflection.
 */
package com.telsatix.ble.advertisement;

import static com.telsatix.ble.advertisement.ScanRecords.BATTERY;
import static com.telsatix.ble.advertisement.ScanRecords.COMPACT_LIGHT;
import static com.telsatix.ble.advertisement.ScanRecords.CONNECTOR;
import static com.telsatix.ble.advertisement.ScanRecords.DRILL;
import static com.telsatix.ble.advertisement.ScanRecords.TAG;
import static com.telsatix.ble.advertisement.ScanRecords.TAG_VI;
import static com.telsatix.ble.advertisement.ScanRecords.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.devicedefinition.AdvertisementDefinition;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.util.ByteUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HTAS families parse through the advertisement definitions of ble_devices.json to the same
 * values as through their fixed offsets.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementDefinitionTest {

    /**
     * Fields that are not parsed from the record and differ by constructor.
     */
    private static final Set<String> NOT_PARSED = new HashSet<>(Arrays.asList("context", "deviceType", "mScanData"));

    private final Context context = RuntimeEnvironment.getApplication();
    private SBDDeviceManager manager;

    @Before
    public void setUp() throws Exception {
        manager = SBDDeviceManager.getInstance();
        manager.startUp(context, false, "ble_devices.json");
    }

    @After
    public void tearDown() {
        // Destroying the singleton keeps one test's definitions from carrying over into the next.
        SBDDeviceManager.destroyInstance(0);
    }

    @Test
    public void batteryDefinitionReadsLikeTheFixedOffsets() throws Exception {
        // The battery's fixed parser takes a model prefix, while the definition parser takes the
        // context and the definition.
        assertMirrored(BATTERY, names(AdvertisementDefinition.BatteryEnumProperties.values()),
                record -> BatteryAdvertisement.createFromScanRecord("DCB", -60, record),
                (record, definition) -> BatteryAdvertisement.createFromScanRecord(-60, record, context, definition));
    }

    @Test
    public void drillDefinitionReadsLikeTheFixedOffsets() throws Exception {
        assertMirrored(DRILL, names(AdvertisementDefinition.DrillEnumProperties.values()),
                record -> DrillAdvertisement.createFromScanRecord(-60, record, context),
                (record, definition) -> DrillAdvertisement.createFromAdvDefinition(-60, record, context, definition));
    }

    @Test
    public void compactLightDefinitionReadsLikeTheFixedOffsets() throws Exception {
        assertMirrored(COMPACT_LIGHT, names(AdvertisementDefinition.LightEnumProperties.values()),
                record -> DCL074Advertisement.createFromScanRecord(-60, record),
                (record, definition) -> DCL074Advertisement.createFromAdvDefinition(-60, record, context, definition));
    }

    @Test
    public void connectorAndTagDefinitionsAreEmptyAndReadLikeTheFixedOffsets() throws Exception {
        // An empty property set means the definition names no properties, yet both paths must
        // still agree on every compared field.
        assertMirrored(CONNECTOR, new HashSet<>(),
                record -> ConnectorAdvertisement.createFromScanRecord(-60, record),
                (record, definition) -> ConnectorAdvertisement.createFromScanRecord(-60, record, context, definition));
        // Both tag PTIs go through the same two parsers, and each PTI's definition is checked
        // against them.
        for (int tag : new int[] {TAG, TAG_VI}) {
            assertMirrored(tag, new HashSet<>(),
                    record -> TagAdvertisement.createFromScanRecord(-60, record),
                    (record, definition) -> TagAdvertisement.createFromAdvDefinition(-60, record, context, definition));
        }
    }

    /**
     * Looks the definition up as BluetoothLeService.handleScanResults does, checks it names the
     * given properties, and parses the family's record and random variations of its bytes 11 to 30
     * both ways.
     */
    private void assertMirrored(int pti, Set<String> properties, Function<byte[], Advertisement> fixed,
            BiFunction<byte[], AdvertisementDefinition, Advertisement> byDefinition) throws IllegalAccessException {
        // The PTI is read back out of the built record, as a scan would see it. The lookup key is
        // its uppercase hex, for example 0xFE0301 gives FE0301.
        int advertised = ByteUtils.getPTIFromAdvtBytes(record(pti));
        assertTrue(BLEParameters.isPairingUsingHTAS(advertised));
        AdvertisementDefinition definition =
                manager.getAdvertisementDefinitionByPti(Integer.toHexString(advertised).toUpperCase());
        assertNotNull(definition);
        // The sets must match exactly: a definition that misses an enum property or adds one fails
        // here.
        assertEquals(properties, definition.propertyDefinition.keySet());

        // Seeding with the PTI makes the random bytes repeat from run to run, so a failure
        // reproduces.
        Random random = new Random(pti);
        for (int i = 0; i < 64; i++) {
            byte[] record = record(pti);
            // On the first pass b starts at the end and leaves the record untouched. Later passes
            // randomize bytes 11 onward, while bytes 0 to 10 stay as record(pti) built them.
            for (int b = i == 0 ? record.length : 11; b < record.length; b++) {
                record[b] = (byte) random.nextInt(256);
            }
            assertParsedAlike(fixed.apply(record), byDefinition.apply(record, definition));
        }
    }

    private static void assertParsedAlike(Advertisement fixed, Advertisement byDefinition) throws IllegalAccessException {
        // getFields lists the public fields, inherited ones included, of the fixed parser's class.
        // The other advertisement must have those same fields, or get throws.
        for (Field field : fixed.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !NOT_PARSED.contains(field.getName())) {
                // deepEquals compares arrays by content, so byte-array fields match when their
                // bytes do.
                assertTrue(field.getName(), Objects.deepEquals(field.get(fixed), field.get(byDefinition)));
            }
        }
    }

    private static Set<String> names(Enum<?>[] properties) {
        // The enum constant names are the property keys the definition must use.
        return Arrays.stream(properties).map(Enum::name).collect(Collectors.toSet());
    }
}
