/*
 * Pins how BLEParameters classifies product type indexes (PTIs): the numeric range of each family,
 * which families pair through HTAS, the UUIDs they pair through, and the model name each maps to.
 * One case cross-checks the hard-coded pairing UUIDs against the ble_devices.json asset, so a
 * change on either side must be made on both. Another sweeps every low byte under the drill and
 * impact high words to prove the gear and reset rules cover each drill exactly once.
 */
package com.telsatix.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.telsatix.ble.support.TCConstants;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BLEParametersTest {

    @Test
    public void familyChecksTakeTheirWholeRangeAndNoMore() {
        // Batteries take the small indexes 0x01 to 0x18 inclusive, and 0 and 0x19 on either side
        // fall outside.
        assertTrue(BLEParameters.isBattery(0x01) && BLEParameters.isBattery(0x18));
        assertTrue(BLEParameters.isBattery(BLEParameters.PTI_DCB205BTS_NA));
        assertFalse(BLEParameters.isBattery(0) || BLEParameters.isBattery(0x19));
        assertTrue(BLEParameters.isDrillPTI(0xFE0301) && BLEParameters.isDrillPTI(0xFEF302));
        // A drill's low byte is bounded too: FE0301 is a drill but FE0306 is not, and FE04xx
        // belongs to impacts.
        assertFalse(BLEParameters.isDrillPTI(0xFE0401) || BLEParameters.isDrillPTI(0xFE0306));
        assertTrue(BLEParameters.isImpactPTI(0xFE0401) && BLEParameters.isHoneyBadger(0xFE0412));
        // Tags are FE0201 and FE0202, while the connector family below takes every low byte of
        // FE01.
        assertTrue(BLEParameters.isTag(0xFE0201) && BLEParameters.isTag(0xFE0202));
        assertFalse(BLEParameters.isTag(0xFE0203));
        assertTrue(BLEParameters.isConnectorPTI(0xFE0100) && BLEParameters.isConnectorPTI(0xFE01FF));
        assertFalse(BLEParameters.isConnectorPTI(0xFE0200));
        // the HT light family is FE0801 alone, so the compact light FE0803 is a light and not an HT light
        assertTrue(BLEParameters.isHTLight(0xFE0801) && BLEParameters.isLight(0xFE0803));
        assertFalse(BLEParameters.isHTLight(0xFE0803));
        assertTrue(BLEParameters.isLight(0x010001) && BLEParameters.isLight(0xFE0813));
        assertTrue(BLEParameters.isRotaryLaser(0xFE0905) && BLEParameters.isLdm99(0xFE0705));
        // Rotary laser and LDM both stop at low byte 05.
        assertFalse(BLEParameters.isRotaryLaser(0xFE0906) || BLEParameters.isLdm99(0xFE0706));
        // Anti-theft tools span both the FEF4 and FE20 words, and a plain drill is not one.
        assertTrue(BLEParameters.isAnAntitheftTool(0xFEF401) && BLEParameters.isAnAntitheftTool(0xFE2001));
        assertFalse(BLEParameters.isAnAntitheftTool(0xFE0301));
    }

    @Test
    public void htasPairingIsForBatteriesDrillsImpactsConnectorTagsAndTheDefinedLights() {
        // Each listed PTI must be both handled by the HTAS library and paired through HTAS, so the
        // two checks never disagree for these families.
        for (int pti : new int[] {0x01, 0xFE2001, 0xFE0301, 0xFEF302, 0xFE0402, 0xFEF401, 0xFE0101, 0xFE0201, 0xFE0202,
                0xFE0803, 0x010001}) {
            assertTrue(Integer.toHexString(pti), BLEParameters.isHTASLib(pti) && BLEParameters.isPairingUsingHTAS(pti));
        }
        // FE0102 shows that only some connectors qualify, and FE0813 that only the defined lights
        // do.
        for (int pti : new int[] {0, 0xFE0801, 0xFE0901, 0xFE0701, 0xFE0A01, 0xFE1401, 0xFE0813, 0xFE0102}) {
            assertFalse(Integer.toHexString(pti), BLEParameters.isHTASLib(pti) || BLEParameters.isPairingUsingHTAS(pti));
        }
        assertTrue(BLEParameters.requireBonding(0xFE0202));
        assertFalse(BLEParameters.requireBonding(0xFE0201));
    }

    @Test
    public void pairingCharacteristicsOfEachFamilyAreThoseOfItsDeviceDefinition() throws Exception {
        String json;
        // The definitions are those of the ble_devices.json asset the app ships, read through the
        // Robolectric application's assets.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ble_devices.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Util.DeviceMaps devices = Util.getDevices(new JSONObject(json));
        // Map keys are six-digit hex, so the battery is looked up as 000001 while its integer type
        // is 1.
        for (String pti : new String[] {"000001", "FE0301", "FE0101", "FE0201", "FE0202", "FE0803", "010001"}) {
            DeviceDefinition device = devices.devicesByPTICode.get(pti);
            int type = Integer.parseInt(pti, 16);
            // getPairingControlNew names the service in the definition that holds the pairing
            // control characteristic. The auth password is read from the service named pair.
            assertEquals(pti, device.serviceByName.get(BLEParameters.getPairingControlNew(type))
                    .characteristicsByName.get("pairing_control_uuid").uuid, BLEParameters.getPairingControl(type).toString());
            assertEquals(pti, device.serviceByName.get("pair").characteristicsByName.get("auth_password").uuid,
                    BLEParameters.getAuthPass(type).toString());
        }
        // FE0801 is not an HTAS family, so its UUIDs are pinned here as literals.
        assertEquals("04c40793-c376-478d-bebe-744c4f0374c3", BLEParameters.getAuthPass(0xFE0801).toString());
        assertEquals("01c40793-c376-478d-bebe-744c4f0374c3", BLEParameters.getPairingControl(0xFE0801).toString());
        assertEquals("pairing_service", BLEParameters.getPairingControlNew(0xFE2001));
    }

    @Test
    public void modelNumberAndCatalogFollowTheFamily() {
        // Each pair is a hex PTI and the model prefix it maps to; 18 parses to 0x18, the last
        // battery, and 0 maps to NONE.
        String[][] models = {{"18", "DCB"}, {"FE2001", "DCB"}, {"FE0905", "ROT"}, {"FE0101", "CONNECTOR"},
                {"FE0316", "TBD"}, {"FE0412", "TBD"}, {"FE0A11", "TBD"}, {"FEF302", "TBD"}, {"FE1411", "TBD"},
                {"FE0201", "DCE"}, {"010002", "DCL"}, {"FE0803", "DCL"}, {"FE0801", "Light"}, {"0", "NONE"}};
        for (String[] model : models) {
            assertEquals(model[0], model[1], BLEParameters.getModelNumberFromPTI(Integer.parseInt(model[0], 16)));
        }
        // Catalog lookups take the raw index: 0x19 is past the last battery and gives an empty
        // string.
        assertEquals("DCB203BT", TCConstants.getCatalogFromIndex(0x0B));
        assertEquals("DCD792", TCConstants.getCatalogFromIndex(0xFE0301));
        assertEquals("DCE040", TCConstants.getCatalogFromIndex(0xFE0101));
        assertEquals("", TCConstants.getCatalogFromIndex(0x19));
    }

    @Test
    public void everyDrillHasOneGearCountAndNoDrillOrImpactOffersReset() {
        // Sweeps all 256 low bytes under each of six high words, 1536 types in all; 0xFE03 << 8
        // gives 0xFE0300 up to 0xFE03FF.
        for (int high : new int[] {0xFE03, 0xFE04, 0xFE13, 0xFE14, 0xFEF3, 0xFEF4}) {
            for (int type = high << 8; type < (high + 1) << 8; type++) {
                String hex = Integer.toHexString(type);
                // A type is a drill exactly when it has a gear count, and no type has both counts.
                assertEquals(hex, BLEParameters.isDrillPTI(type),
                        BLEParameters.is2GearDrill(type) || BLEParameters.is3GearDrill(type));
                assertFalse(hex, BLEParameters.is2GearDrill(type) && BLEParameters.is3GearDrill(type));
                // Reset is supported exactly for the types that are not drill impacts, whether
                // drills or not.
                assertEquals(hex, !BLEParameters.isDrillImpact(type), BLEParameters.isResetSupported(type));
            }
        }
    }
}
