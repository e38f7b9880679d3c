/*
 * End-to-end tests of pairing and listing tools on the home screen, driven through AppDriver's
 * helpers and a simulated Bluetooth air. SimulatedAir holds the simulated devices, makes them
 * advertise and runs the app until a condition holds. A tool either comes with the account, passed
 * to home beside the email, or is paired from the add card. The card opens AddToolFragment, where
 * a name is typed and a scan started, and the air advertises until that screen closes. The tests
 * then check the tool list, the tool screen's status, the cloud's synced list and the add screen's
 * failure status.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;
import com.telsatix.toolconnect.tools.ToolDetailsFragment;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedLight;
import stubs.ble.SimulatedPowerTool;

/** Tools paired on the account and tools paired from the add card, as the home screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class PairedToolsJobTest extends AppDriver {

    @Test
    public void aPairedToolAdvertisingShowsInRange() throws Exception {
        // Grants every permission DeviceTypeNames lists as required before the home screen is
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceTypeNames.requiredPermissions);
        HomeActivity home = home("range@example.com");
        SimulatedPowerTool connector = SimulatedAir.add(SimulatedPowerTool.connector("AA:BB:CC:00:25:01", 0xFE0101));
        // A fixed signal strength for this tool's simulated advertisements.
        connector.rssi = -60;
        // paired from the add card, after which the list reloads its tools from the cloud
        addFromTheCard(home, "Saw link");
        ToolDetailsFragment toolScreen = (ToolDetailsFragment) openTheTool(home);
        // heard at a steady signal for up to five seconds
        String inRange = home.getString(R.string.tool_details_in_range);
        // A one-element array so the lambda can count its rounds; the wait ends once the screen
        // shows in range or after 50 advertisements, and the assertion after it decides.
        int[] heard = {0};
        waitFor(() -> {
            SimulatedAir.advertise();
            return inRange.contentEquals(toolScreen.statusText.getText()) || ++heard[0] >= 50;
        });
        assertEquals(inRange, toolScreen.statusText.getText().toString());
    }

    @Test
    public void locateOnACloudToolThisPhoneNeverSawOpensItsScreen() throws Exception {
        HomeActivity home = home("locate@example.com", SimulatedPowerTool.battery("AA:BB:CC:00:25:02", 0x000001));
        ToolDetailsFragment toolScreen = (ToolDetailsFragment) openTheTool(home);
        // Coarse location is granted only now, after the tool screen is open and before the locate
        // button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        toolScreen.getView().findViewById(R.id.tool_locate_button).performClick();
        // The last-location fragment appears later, so the test waits for its tag before casting,
        // then runs the air until its info window view exists.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LAST_LOCATION") != null);
        ToolLocationFragment location = (ToolLocationFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LAST_LOCATION");
        SimulatedAir.runUntil(() -> location.infoWindowView != null);
        assertTrue(location.isVisible());
    }

    /** Opens the add card's screen, names the tool and starts the scan. */
    private static AddToolFragment scanFromTheAddCard(HomeActivity home, String name) {
        // Idling the main looper completes the card click's fragment transaction before the
        // fragment is looked up by tag.
        home.findViewById(R.id.card_tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddToolFragment add = (AddToolFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_ADD_TOOL");
        ((EditText) add.getView().findViewById(R.id.edit_text)).setText(name);
        add.getView().findViewById(R.id.btn_scan).performClick();
        return add;
    }

    /** Scans from the add card until the tool in range is paired and the screen closes. */
    private static void addFromTheCard(HomeActivity home, String name) throws Exception {
        AddToolFragment add = scanFromTheAddCard(home, name);
        // Each round advertises again, until the add fragment is no longer attached, which is how
        // a finished pairing shows here.
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return !add.isAdded();
        });
    }

    /** The names the tool list shows, once it shows count rows. */
    private static Set<String> listed(HomeActivity home, int count) throws Exception {
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        // Waits until the list is visible with exactly count rows, then collects the names into a
        // set, so row order does not matter and equal names would collapse into one.
        SimulatedAir.runUntil(() -> list.isVisible() && list.listView.getAdapter().getCount() == count);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < count; i++) {
            names.add(((ToolDevice) list.listView.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void eachToolPairedFromTheAddCardShowsInTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceTypeNames.requiredPermissions);
        // a new user: no tools yet
        HomeActivity home = home("pairs@example.com");
        SimulatedPowerTool battery = SimulatedAir.add(SimulatedPowerTool.battery("AA:BB:CC:00:25:03", 0x000001));
        addFromTheCard(home, "Site pack");
        assertEquals(Set.of("Site pack"), listed(home, 1));
        // the add screen hid the toolbar, with the drawer's button: both show again
        assertTrue(home.getSupportActionBar().isShowing());
        // The first tool is taken out of range so the second scan can only find the new connector.
        battery.inRange = false;
        SimulatedAir.add(SimulatedPowerTool.connector("AA:BB:CC:00:25:04", 0xFE0101));
        addFromTheCard(home, "Saw link");
        assertEquals(Set.of("Site pack", "Saw link"), listed(home, 2));
        // both are things of the account in the cloud
        OneConnectApiManager cloud = ((ToolConnectComponent) ToolConnectApplication.getServiceClient(RuntimeEnvironment.getApplication())).apiManagerProvider.get();
        // Polls the cloud manager's synced list, reached through the application's component,
        // until it holds both addresses.
        SimulatedAir.runUntil(() -> cloud.syncedToolList.containsAll(Set.of(battery.address, "AA:BB:CC:00:25:04")));
    }

    @Test
    public void aListPulledDownWhileTheCloudIsOutOfReachKeepsThePairedTool() throws Exception {
        HomeActivity home = home("unreachable@example.com", SimulatedPowerTool.battery("AA:BB:CC:00:25:05", 0x000001));
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        // Waits for the first load to end with the one account tool listed before the cloud is
        // stopped.
        waitFor(() -> !list.isRefreshing && list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);
        // the cloud out of reach, the list pulled down
        cloud.stop();
        try {
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.refreshLayout, "mListener")).onRefresh();
            SimulatedAir.runUntil(() -> !list.isRefreshing);
        } finally {
            // Restarted in finally, so a failure while refreshing does not leave the cloud stopped
            // for later tests.
            startCloud();
        }
        // the tool is kept and not offered for removal as gone from the cloud
        assertEquals(Set.of("Tool 1"), listed(home, 1));
        assertFalse("the removal dialog shows", ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && home.getString(R.string.dialog_content_removed).contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()));
    }

    @Test
    public void workLightsPairFromTheAddCard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceTypeNames.requiredPermissions);
        HomeActivity home = home("lights@example.com");
        SimulatedLight compact = SimulatedAir.add(new SimulatedLight("AA:BB:CC:01:25:07", 0xFE0803));
        addFromTheCard(home, "Compact light");
        assertEquals(Set.of("Compact light"), listed(home, 1));
        // The same pattern as the battery and connector test, here with two lights.
        compact.inRange = false;
        SimulatedAir.add(new SimulatedLight("AA:BB:CC:01:25:08", 0x010001));
        addFromTheCard(home, "Area light");
        assertEquals(Set.of("Compact light", "Area light"), listed(home, 2));
    }

    @Test
    public void aPairingThatFailsShowsOnTheAddScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceTypeNames.requiredPermissions);
        HomeActivity home = home("refused@example.com");
        SimulatedLight light = SimulatedAir.add(new SimulatedLight("AA:BB:CC:01:25:09", 0x010001));
        // The simulated light is set to fail its connection; the wait ends only once the add
        // screen's status shows the failure text.
        light.failConnection = 133;
        AddToolFragment add = scanFromTheAddCard(home, "Area light");
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return home.getString(R.string.add_tool_failed).contentEquals(add.statusText.getText());
        });
    }
}
