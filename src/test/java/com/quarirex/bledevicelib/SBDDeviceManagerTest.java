package com.quarirex.bledevicelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SBDDeviceManagerTest {

    @After
    public void tearDown() {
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
        assertNull(manager.getDeviceDefinitionByPTI("FE9999"));
    }
}
