/*
 * Drives the app's add-tool and tool-list flows end to end. Each test signs up a new account
 * through the session provider, then uses the app's screens or its ServiceConnector to find
 * simulated tools in range and commission them. It then waits until OneConnectApiManager has
 * synced them with the simulated cloud. Progress is pumped with SimulatedAir.runUntil, mostly
 * advertising on every turn so scans keep hearing the tools. Dependencies come from the
 * ToolConnectComponent held in the application's cognitoClient field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.device.NewDeviceScanListener;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.goldenticket.PrizeWinnersViewActivity;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;
import stubs.ble.SimulatedTool;

/**
 * The tool actions as the app runs them: its screens and the connector the app builds, through
 * BluetoothLeService to the simulated tools, and OneConnectApiManager to the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolActionsTest extends AppDriver {
    /**
     * Static so it survives across test instances, giving each sign-up a new address: user1, user2
     * and so on.
     */
    private static int accounts;
    private final ToolConnectApplication app = (ToolConnectApplication) RuntimeEnvironment.getApplication();
    private ToolConnectComponent component;
    private OneConnectApiManager apiManager;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        component = (ToolConnectComponent) app.cognitoClient;
        apiManager = component.apiManagerProvider.get();
        // A one-slot array holds the callback's result; null means the sign-up has not answered
        // yet.
        Boolean[] signedUp = new Boolean[1];
        component.sessionProvider.get().signUp("Ann", "Lee", "5550100", "user" + (++accounts) + "@example.com",
                "Secret123", "phone-1", "en_US", (success, message, error) -> signedUp[0] = success);
        SimulatedAir.runUntil(() -> signedUp[0] != null);
        assertTrue(signedUp[0]);
        // signed in, the tool list is fetched from the cloud
        assertTrue(cloudTools().isEmpty());
    }

    /** The macs of the account's things, as the tool list fetches them. */
    private List<String> cloudTools() throws Exception {
        AtomicReference<List<String>> things = new AtomicReference<>();
        // A null list is stored as empty, so the wait below still ends when the cloud returns no
        // list.
        apiManager.getThingList((success, list) -> things.set(list == null ? new ArrayList<>() : list));
        SimulatedAir.runUntil(() -> things.get() != null);
        return things.get();
    }

    /** Pairs a tool in range as the add tool screen asks the connector to, and waits until the cloud has it. */
    private ToolDevice pair(SimulatedTool tool, String name) throws Exception {
        ServiceConnector connector = component.serviceConnectorProvider.get();
        // the home screen binds the connector to the service as it starts
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Scanning starts only after the connector reports that the service is running.
        SimulatedAir.runUntil(connector::isServiceRunning);
        // The listener ignores every outcome, and success is judged instead by the cloud's synced
        // list.
        connector.scanForNewDevice(name, new NewDeviceScanListener() {
            @Override public void onDeviceFound() { }
            @Override public void onDeviceFound(Advertisement advertisement) { }
            @Override public void onDeviceNotSupported() { }
            @Override public void onWrongDeviceFound() { }
            @Override public void antitheftToolIsUnSold() { }
            @Override public void onSuccess() { }
            @Override public void onFailure() { }
        });
        // Advertising on each turn lets the scan keep hearing the tool until the sync lists its
        // address.
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return apiManager.syncedToolList.contains(tool.address);
        });
        SimulatedAir.settle();
        return component.storeProvider.get().getDevice(tool.address);
    }

    @Test
    public void addsABatteryFoundInRangeOnTheToolAndInTheCloud() throws Exception {
        SimulatedPowerTool battery = SimulatedAir.add(SimulatedPowerTool.battery("AA:BB:CC:10:00:01", 0x000001));
        shadowOf(app).grantPermissions(DeviceTypeNames.requiredPermissions);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the tool card opens the add-tool fragment under the tag looked up next; idling
        // the main looper first lets that fragment transaction run.
        home.get().findViewById(R.id.card_tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddToolFragment fragment = (AddToolFragment) home.get().getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_ADD_TOOL");

        ((EditText) fragment.getView().findViewById(R.id.edit_text)).setText("Site pack");
        fragment.getView().findViewById(R.id.btn_scan).performClick();
        // The loop waits for commissioning on the simulated battery, and the cloud sync is awaited
        // separately after it.
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return battery.commissioned;
        });
        SimulatedAir.runUntil(() -> apiManager.syncedToolList.contains(battery.address));
        ToolDevice added = component.storeProvider.get().getDevice(battery.address);
        assertTrue(cloudTools().contains(battery.address));
        assertEquals("Site pack", added.getName());
    }

    @Test
    public void addingAToolWhileTheCloudRunsAContestShowsTheWinnerDialogAndItsSeeWinnersOpensThePage() throws Exception {
        // With a contest running, adding the battery must end in the winner dialog, and the
        // winners page must load the URL given here.
        cloud.runContest("Spring draw", "https://contest.example/winners");
        SimulatedPowerTool battery = SimulatedAir.add(SimulatedPowerTool.battery("AA:BB:CC:10:00:06", 0x000001));
        shadowOf(app).grantPermissions(DeviceTypeNames.requiredPermissions);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.card_tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddToolFragment fragment = (AddToolFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_ADD_TOOL");
        ((EditText) fragment.getView().findViewById(R.id.edit_text)).setText("Contest pack");
        fragment.getView().findViewById(R.id.btn_scan).performClick();
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            // The winner dialog lives in the platform fragment manager, not in the support manager
            // that holds the add-tool fragment.
            return home.getFragmentManager().findFragmentByTag("<<< WINNER >>>") != null;
        });
        // The contest is cleared once the dialog is showing and before its button is pressed; the
        // page still loads the URL the dialog already holds.
        cloud.runContest(null, null);

        ((WinnerDialog) home.getFragmentManager().findFragmentByTag("<<< WINNER >>>")).primaryButton.performClick();
        PrizeWinnersViewActivity page = next(PrizeWinnersViewActivity.class);
        assertEquals("https://contest.example/winners", shadowOf((WebView) page.findViewById(R.id.terms_webview)).getLastLoadedUrl());
    }

    @Test
    public void aPairedToolsSignalFollowsItsAdvertisements() throws Exception {
        SimulatedPowerTool battery = SimulatedAir.add(SimulatedPowerTool.battery("AA:BB:CC:10:00:05", 0x000001));
        // pair commissions through the connector rather than through the add-tool screen.
        ToolDevice device = pair(battery, "Pack 5");
        assertEquals(battery.rssi, device.getRssi());

        // brought nearer: its signal, heard changing, rises
        int[] step = {0};
        SimulatedAir.runUntil(() -> {
            // Readings cycle through -50, -40, -30, -50 and so on. The device's rssi rises above
            // -50 only after a -40 or -30 advertisement has been applied, which is when the loop
            // ends.
            battery.rssi = -50 + 10 * (step[0]++ % 3);
            SimulatedAir.advertise();
            return device.getRssi() > -50;
        });
    }
}
