package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolDetailsFragment;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;

/** Tools paired on the account as the home screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class PairedToolsJobTest extends AppDriver {

    @Test
    public void aPairedToolAdvertisingShowsInRange() throws Exception {
        SimulatedPowerTool battery = SimulatedAir.add(SimulatedPowerTool.battery("AA:BB:CC:00:25:01", 0x000001));
        battery.commissioned = true;
        battery.password = "PASS1234".getBytes(StandardCharsets.US_ASCII);
        battery.rssi = -57;
        HomeActivity home = home("range@example.com", battery);
        ToolDetailsFragment toolScreen = (ToolDetailsFragment) openTheTool(home);
        waitFor(() -> {
            SimulatedAir.advertise();
            return toolScreen.getDevice().isActive();
        });
        assertEquals(home.getString(R.string.tool_details_in_range), toolScreen.statusText.getText().toString());
    }

    @Test
    public void locateOnACloudToolThisPhoneNeverSawOpensItsScreen() throws Exception {
        HomeActivity home = home("locate@example.com", SimulatedPowerTool.battery("AA:BB:CC:00:25:02", 0x000001));
        ToolDetailsFragment toolScreen = (ToolDetailsFragment) openTheTool(home);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        toolScreen.getView().findViewById(R.id.tool_locate_button).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LAST_LOCATION") != null);
        ToolLocationFragment location = (ToolLocationFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LAST_LOCATION");
        waitFor(() -> location.infoWindowView != null);
        assertTrue(location.isVisible());
    }
}
