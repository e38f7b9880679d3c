/*
 * Exercises the device store from DataBaseController.getMessageState: saving, listing, updating
 * and deleting devices. Provisioning tokens and custom attributes must survive the round trip. The
 * store must also refuse a duplicate save and an update without an address. Each call returns a
 * future that is awaited for up to 5 seconds, and the store is disposed after every test.
 */
package com.quarirex.bledevicelib.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseStateTest {
    private final DataBaseState store = new DataBaseController(RuntimeEnvironment.getApplication()).getMessageState();

    @After
    public void tearDown() {
        store.dispose();
    }

    /**
     * The address both seeds createUserDevice and is set explicitly. The PTI is given in lower
     * case, and the millisecond argument becomes the connect date that orders the list.
     */
    private static UserDevice<Map<String, Object>> device(String address, long lastConnect) {
        UserDevice<Map<String, Object>> d = UserDevice.createUserDevice(address);
        d.setBleAddress(address);
        d.setModelName("DCD");
        d.setUuidString("0000face-0000-1000-8000-00805f9b34fb");
        d.setPtiCode("fe0301");
        d.setLastConnectDate(new java.sql.Date(lastConnect));
        return d;
    }

    private List<UserDevice<Map<String, Object>>> all() throws Exception {
        // Custom attributes are stored as JSON text and read back into a Map; a null text leaves
        // the device's attributes unset.
        DeviceAttrDeserializationStrategy attrs = (device, json) -> {
            if (json != null) device.setCustomAttrs(Util.objectMapper.readValue(json, Map.class));
        };
        return store.<Map<String, Object>>getAllUserDevices(attrs).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void savesUpdatesListsAndDeletesDevices() throws Exception {
        UserDevice<Map<String, Object>> older = device("AA:BB:CC:DD:EE:01", 1000);
        RequestResponseDevice.ProvisioningTokens tokens = new RequestResponseDevice.ProvisioningTokens();
        tokens.uid = new byte[]{1, 2};
        tokens.userToken = new byte[]{3, 4};
        older.setTokens(tokens);
        older.setCustomAttrs(Collections.<String, Object>singletonMap("owner", "Ann"));
        // A successful save answers a positive id.
        assertTrue(store.saveBleDevice(older).get(5, TimeUnit.SECONDS) > 0);
        store.saveBleDevice(device("AA:BB:CC:DD:EE:02", 2000)).get(5, TimeUnit.SECONDS);

        List<UserDevice<Map<String, Object>>> devices = all();
        // The list sorts by the newest connect first, so the device at 2000 comes before the one
        // at 1000.
        assertEquals("most recently connected first", "AA:BB:CC:DD:EE:02", devices.get(0).getBleAddress());
        UserDevice<Map<String, Object>> stored = devices.get(1);
        // The PTI saved as "fe0301" is read back in upper case.
        assertEquals("FE0301", stored.getPtiCode());
        assertArrayEquals(new byte[]{3, 4}, stored.getTokens().userToken);
        assertEquals("Ann", stored.getCustomAttrs().get("owner"));

        stored.setDeviceLabel("Site drill");
        store.updateBleDevice(stored).get(5, TimeUnit.SECONDS);
        // The id is passed padded with spaces, and the delete still matches it, as the count of
        // one afterwards shows.
        store.deleteBleDevice(" " + devices.get(0).getId() + " ").get(5, TimeUnit.SECONDS);

        devices = all();
        assertEquals(1, devices.size());
        assertEquals("Site drill", devices.get(0).getDeviceLabel());
    }

    @Test
    public void refusesToSaveADeviceTwiceOrToUpdateOneWithoutAddress() throws Exception {
        store.saveBleDevice(device("AA:BB:CC:DD:EE:03", 1000)).get(5, TimeUnit.SECONDS);
        try {
            // Same address again, with only a later connect date, is refused with "Already saved".
            store.saveBleDevice(device("AA:BB:CC:DD:EE:03", 3000)).get(5, TimeUnit.SECONDS);
            fail("the same address and unique id are stored once");
        } catch (ExecutionException e) {
            assertEquals("Already saved", e.getCause().getMessage());
        }
        try {
            // An empty address fails the update with "Invalid device query", and the final count
            // shows that nothing was added.
            store.updateBleDevice(device("", 1000)).get(5, TimeUnit.SECONDS);
            fail("an update needs an address");
        } catch (ExecutionException e) {
            assertEquals("Invalid device query", e.getCause().getMessage());
        }
        assertEquals(1, all().size());
    }
}
