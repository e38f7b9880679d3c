/*
 * Checks that SBDDeviceManager.startUp reads the definitions file into lookups by product type
 * code and by service UUID. Each definition's services must be reachable by name and UUID, and
 * their characteristics by name and UUID. A second test walks the product type constants by
 * reflection and checks that each resolves to a definition whose model fits the family
 * BLEParameters derives from the type.
 */
package com.quarirex.bledevicelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.support.TCConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SBDDeviceManagerTest {

    @After
    public void tearDown() {
        // The manager is a singleton, and destroying it lets the next getInstance start empty.
        SBDDeviceManager.destroyInstance(0);
    }

    @Test
    public void startUpLoadsTheDefinitionsByPtiAndByServiceUuid() throws Exception {
        SBDDeviceManager manager = SBDDeviceManager.getInstance();
        manager.startUp(RuntimeEnvironment.getApplication(), false, "ble_devices.json");

        DeviceDefinition drill = manager.getDeviceDefinitionByPTI("FE0301");
        assertEquals("18ea82a1-5b42-11e6-bdf4-0800200c9a66",
                drill.serviceByName.get("power_tool").characteristicsByName.get("config_nvget").uuid);
        assertEquals("auth_password",
                drill.serviceByName.get("pair").characteristicsByUUID.get("c374034f-4c74-bebe-8d47-76c39307c404").name);
        assertEquals("com.quarirex.bledevicelib.requestresponse.RequestResponseDevice",
                manager.getDeviceDefinitionByPTI("FE0901").customClass);
        assertNotNull(manager.getDeviceDefinitionByUuid("0000face-0000-1000-8000-00805f9b34fb"));
        // An unknown code answers null rather than throwing.
        assertNull(manager.getDeviceDefinitionByPTI("FE9999"));
    }

    @Test
    public void everyProductTypeConstantResolvesToADefinitionOfItsFamily() throws Exception {
        SBDDeviceManager manager = SBDDeviceManager.getInstance();
        manager.startUp(RuntimeEnvironment.getApplication(), false, "ble_devices.json");
        int checked = 0;
        // Only static int fields whose names start with PRODUCT_TYPE_ or PTI_ are checked; every
        // other field of TCConstants is skipped.
        for (Field field : TCConstants.class.getFields()) {
            if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())
                    || !(field.getName().startsWith("PRODUCT_TYPE_") || field.getName().startsWith("PTI_"))) {
                continue;
            }
            int type = field.getInt(null);
            // The int is turned into lower-case hex and passed through completePTI before the
            // lookup, so 0xFE0301 starts out as "fe0301".
            DeviceDefinition definition = manager.getDeviceDefinitionByPTI(UserDevice.completePTI(Integer.toHexString(type)));
            assertNotNull(field.getName(), definition);
            String family = BLEParameters.getModelNumberFromPTI(type);
            if (family.equals(BLEParameters.DRILL_IMPACT_MODEL)) {
                assertTrue(field.getName(), BLEParameters.isDrill(definition.modelName));
                assertNotNull(field.getName(), definition.serviceByName.get("power_tool").characteristicsByName.get("config_enable"));
            } else if (family.equals("NONE")) {
                String other = TCConstants.LDM_TYPE_RANGE.inTypeRange(type) ? BLEParameters.LDM
                        : TCConstants.LCBLEM_TYPE_RANGE.inTypeRange(type) ? BLEParameters.LOW_COST_BLEM : BLEParameters.TAG_MODEL;
                assertEquals(field.getName(), other, definition.modelName);
            } else {
                assertEquals(field.getName(), family, definition.modelName);
            }
            checked++;
        }
        // Guards against a filter that matches nothing, which would otherwise pass without
        // checking anything.
        assertTrue(checked > 50);
    }
}
