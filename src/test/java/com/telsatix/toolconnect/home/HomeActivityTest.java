/*
 * Tests the home screen of a signed-in user. home(...) signs in to an account holding the given
 * simulated tools and returns HomeActivity. One test reads the tool list fragment's
 * connectedDevices, and the other signs out through the navigation drawer's menu. Signing out must
 * return to AuthenticationActivity, end the login, set the session token to the empty string and
 * empty the device repository.
 */
package com.telsatix.toolconnect.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.authentication.AuthenticationActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ble.SimulatedLight;
import stubs.ble.SimulatedPowerTool;
import stubs.ble.SimulatedTool;
import unnamed.ToolDevice;
import unnamed.ToolListFragment;

/** The home screen of a signed-in user: the tool list from the cloud, and signing out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppDriver {
    @Test
    public void toolListShowsTheAccountsThingsFromTheCloud() throws Exception {
        SimulatedTool battery = SimulatedPowerTool.battery("AA:BB:CC:00:00:21", 0x000001);
        SimulatedTool light = new SimulatedLight("AA:BB:CC:01:00:21", 0x010001);
        HomeActivity home = home("list@example.com", battery, light);
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        // The list fills after the cloud answers, so the test waits until both tools are there.
        waitFor(() -> list.connectedDevices.size() == 2);
        Set<String> shown = new HashSet<>();
        for (ToolDevice device : list.connectedDevices) {
            // Joins the thing name, MAC and shown name, so a single string comparison checks all
            // three for each tool.
            shown.add(device.getThingName() + " " + device.getMacAddress() + " " + device.getName());
        }
        // A set is compared, so list order is not checked, but the battery must be named Tool 1
        // and the light Tool 2.
        assertEquals(Set.of(thingName(battery) + " " + battery.address + " Tool 1",
                thingName(light) + " " + light.address + " Tool 2"), shown);
    }

    @Test
    public void signOutFromTheDrawerEndsTheSession() throws Exception {
        HomeActivity home = home("out@example.com", SimulatedPowerTool.battery("AA:BB:CC:00:00:22", 0x000001));
        assertTrue(home.authManager.isLoggedIn());
        // Runs the menu item's action directly, which reaches the same handler as a tap in the
        // drawer.
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_Log_out, 0);
        next(AuthenticationActivity.class);
        assertFalse(home.authManager.isLoggedIn());
        assertEquals("", ((ToolConnectApplication) RuntimeEnvironment.getApplication()).getSessionToken());
        // Signing out also drops the stored devices, so the next user does not see this account's
        // tools.
        assertTrue(home.deviceRepository.getDevices().isEmpty());
    }
}
