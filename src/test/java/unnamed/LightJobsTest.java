/*
 * Drives the light screens end to end: the app's BLE service connector, its device store and
 * toolbox, and simulated lights that SimulatedAir keeps in range. A test creates a light and
 * either pairs it, so that the home screen lists it, or adds it to the inventory directly; it then
 * opens a screen, presses its controls and waits until the simulated light's fields show each
 * command. idleUntil and advertiseUntil assert their condition once their rounds run out, so a
 * timeout fails the test. shown also waits until no progress dialog is showing. setUp fetches the
 * connector from the application's component and lets the main looper run what was posted during
 * startup.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsatix.ble.support.LightConstants;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolControlFragment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedHtLight;
import stubs.ble.SimulatedLight;
import stubs.ble.SimulatedTool;

/** The light screens through the app's connector, its BLE service and a simulated light. */
@RunWith(RobolectricTestRunner.class)
public class LightJobsTest extends AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by setUp and inventory, which adds devices through it and reads its service's
     * toolbox.
     */
    private BleServiceConnector connector;

    @Before
    public void setUp() {
        // The connector comes from the provider of the application's service client component; the
        // idle lets main-looper work posted during its setup run.
        connector = (BleServiceConnector) ((ToolConnectComponent) ToolConnectApplication.getServiceClient(app)).serviceConnectorProvider.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 2000 rounds of at least 5 ms each, about 10 s, after which the final assert fails the
     * test if the condition still does not hold.
     */
    private void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A light of the user's inventory that is in range. */
    private ConnectedToolDevice inventory(SimulatedLight light) throws Exception {
        // The light is given the same password as the device record below, so the app can
        // authenticate with it.
        light.commissioned = true;
        light.password = PASSWORD.getBytes(StandardCharsets.US_ASCII);
        ConnectedToolDevice device = new ConnectedToolDevice();
        device.setMacAddress(light.address);
        device.setPassword(PASSWORD);
        device.setName("Area light");
        device.setDeviceType("DCL070");
        device.setProductType(light.pti);
        // The light is added through the connector, and only if absent, so a record with this
        // address already present is left as it is.
        connector.addDeviceIfAbsent(device);
        DeviceRepository repository = ((ToolConnectComponent) ToolConnectApplication.getServiceClient(app)).storeProvider.get();
        // A nonzero id means the store has written the row that the toolbox reloads below.
        idleUntil(() -> repository.findUserDevice(light.address) != null && repository.findUserDevice(light.address).getId() != 0);
        // the app comes back after its toolbox shut down in the background: the toolbox loads the light from the store
        repository.manager.shutdown();
        repository.manager.onBecameForeground();
        // Only once the toolbox's device map has the address has the light been loaded back from
        // the store.
        idleUntil(() -> connector.bleService.getToolbox().getDevices().containsKey(light.address));
        return device;
    }

    /** Opens a tool screen over the home screen, which stays in the background (its animations never end). */
    private static void show(Fragment screen) {
        // The activity is created and started but never resumed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().start().get();
        // commitNow attaches the screen synchronously, so its view exists when show returns.
        home.getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, screen).commitNow();
    }

    @Test
    public void theScheduleScreenShowsTheEventsReadFromTheLight() throws Exception {
        SimulatedLight light = SimulatedAir.add(new SimulatedLight("AA:BB:CC:01:00:11", 0x010001));
        ScheduleModel onLight = new ScheduleModel();
        // Two events are put on the light before the app connects; the screen has to read back
        // both of them, byte for byte.
        onLight.addEvent(7, 30, new boolean[]{false, true, true, true, true, true, false}, true, 80, true);
        onLight.addEvent(22, 0, new boolean[]{false, false, false, false, false, false, true}, false, 100, false);
        light.scheduleEvents.write(onLight.getSchedule());
        inventory(light);

        ScheduleFragment screen = ScheduleFragment.newInstance(light.address);
        show(screen);

        idleUntil(() -> screen.scheduleReadable);
        assertEquals(2, screen.scheduleModel.getEventCount());
        // The list adapter shows one row for each event in the model.
        assertEquals(2, screen.scheduleList.getAdapter().getCount());
        assertArrayEquals(onLight.getSchedule(), screen.scheduleModel.getSchedule());
    }

    /** A light paired with the account's phone: commissioned, with the password the cloud holds. */
    private static <T extends SimulatedTool> T paired(T light) {
        light.commissioned = true;
        light.password = "PASS1234".getBytes(StandardCharsets.US_ASCII);
        // SimulatedAir.add returns the light it was given, so callers keep its exact type.
        return SimulatedAir.add(light);
    }

    /** The lights advertise, as they do, until the condition holds; fails after 20 s. */
    private static void advertiseUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each advertising once, advancing the main looper's clock by 100 ms and
        // sleeping 100 ms of real time, so about 20 s in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            SimulatedAir.advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the light shows the change and the screen no longer shows progress, as a user does. */
    private static void shown(BooleanSupplier onTheLight) throws InterruptedException {
        // The progress dialog is static on ToolControlFragment; either null or hidden counts as no
        // progress shown.
        waitFor(() -> onTheLight.getAsBoolean() && (ToolControlFragment.progressDialog == null || !ToolControlFragment.progressDialog.isShowing()));
    }

    /** The light screen HomeActivity opens for the only tool of the list; its controls once the light is online. */
    private static LightControlFragment lightControls(HomeActivity home) throws Exception {
        LightDetailsFragment screen = (LightDetailsFragment) openTheTool(home);
        // The controls live in a child fragment, which is found by its tag.
        LightControlFragment controls = (LightControlFragment) screen.getChildFragmentManager().findFragmentByTag(LightConstants.AREA_LIGHT_CONTROL_FRAGMENT);
        // Waits until the power button is enabled and the controls report a connection.
        advertiseUntil(() -> controls.lightButton.isEnabled() && controls.connected);
        return controls;
    }

    @Test
    public void savingTheChangedScheduleFromThePromptWritesItToTheLight() throws Exception {
        SimulatedLight light = paired(new SimulatedLight("AA:BB:CC:01:00:15", 0x010001));
        ScheduleModel onLight = new ScheduleModel();
        onLight.addEvent(7, 30, new boolean[]{false, true, true, true, true, true, false}, true, 80, true);
        onLight.addEvent(22, 0, new boolean[]{false, false, false, false, false, false, true}, false, 100, false);
        light.scheduleEvents.write(onLight.getSchedule());
        HomeActivity home = home("schedule@example.com", light);
        openTheTool(home).getView().findViewById(R.id.light_schedule_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScheduleFragment screen = (ScheduleFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // Both events must be laid out as rows before a row can be swiped.
        waitFor(() -> screen.scheduleReadable && screen.scheduleList.getChildCount() == 2);

        // the user swipes the first event left and taps its delete, then Save and the prompt's Save
        View row = screen.scheduleList.getChildAt(0);
        // Touches land at the row's vertical centre.
        int y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Each step is action, time offset and x: a press at x 300, a move to 160 after 20 ms and
        // a release at 20 after 40 ms, a 280-pixel swipe to the left.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0, 300}, {MotionEvent.ACTION_MOVE, 20, 160}, {MotionEvent.ACTION_UP, 40, 20}}) {
            screen.scheduleList.dispatchTouchEvent(MotionEvent.obtain(t, t + step[1], step[0], step[2], y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) screen.scheduleList.getChildAt(0)).getChildAt(2).performClick();
        screen.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ConfirmDialog) home.getFragmentManager().findFragmentByTag("SAVE_PROMT")).getView().findViewById(R.id.dialog_positive).performClick();
        // The save is finished once pendingSave clears.
        waitFor(() -> !screen.pendingSave);
        assertEquals(1, screen.scheduleModel.getEventCount());
        // The light's stored bytes must equal the schedule that remains after the deletion.
        assertArrayEquals(screen.scheduleModel.getSchedule(), light.scheduleEvents.toByteArray());
    }

    @Test
    public void eachControlOfTheAreaLightScreenReachesTheLight() throws Exception {
        SimulatedLight light = paired(new SimulatedLight("AA:BB:CC:01:00:13", 0x010001));
        LightControlFragment controls = lightControls(home("area@example.com", light));

        // the light advertises itself off (level 0): power switches it on at the slider's level
        controls.lightButton.performClick();
        // Both sides must reach the slider's current level.
        shown(() -> light.leftIntensity == controls.intensitySeekBar.getProgress() && light.rightIntensity == light.leftIntensity);
        controls.leftButton.performClick();
        shown(() -> light.leftOn);
        // The left button switches on the left side only.
        assertFalse(light.rightOn);
        controls.rightButton.performClick();
        shown(() -> light.rightOn);
        controls.ecoToggle.button.performClick();
        shown(() -> light.eco);
        controls.keyboardToggle.button.performClick();
        shown(() -> light.keyboardLocked);
        controls.identifyView.performClick();
        shown(() -> light.identifyCount > 0);
        // the identify's operation closes its link from a worker thread after the light flashed:
        // the radio settles first; the area light's slider sends only while connected
        SimulatedAir.settle();
        // Until the light advertises again the slider would not send, so this waits for a renewed
        // connection first.
        advertiseUntil(() -> controls.connected);
        controls.intensitySeekBar.setProgress(65);
        // setProgress does not fire onStopTrackingTouch, so the test calls it directly, as lifting
        // a finger would.
        controls.intensitySeekBar.progressChangeListener.onStopTrackingTouch(controls.intensitySeekBar);
        shown(() -> light.leftIntensity == 65 && light.rightIntensity == 65);
    }

    @Test
    public void theAreaLightSwitchesOnThenOffFromItsScreen() throws Exception {
        SimulatedLight light = paired(new SimulatedLight("AA:BB:CC:01:00:14", 0x010001));
        LightControlFragment controls = lightControls(home("power@example.com", light));
        controls.lightButton.performClick();
        shown(() -> light.leftIntensity > 0 && light.rightIntensity == light.leftIntensity);
        // the light advertises its level; power again switches it off
        advertiseUntil(() -> controls.isLightOn((ConnectedToolDevice) controls.getDevice()));
        controls.lightButton.performClick();
        shown(() -> light.leftIntensity == 0 && light.rightIntensity == 0);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theCompactLightScreenSwitchesAndDimsTheLight() throws Exception {
        SimulatedLight light = paired(new SimulatedLight("AA:BB:CC:08:03:13", 0xFE0803));
        LightControlFragment controls = lightControls(home("compact@example.com", light));
        // on a small phone the panel below the tool screen scrolls into view
        assertTrue(controls.getParentFragment().getView().canScrollVertically(1));

        controls.lightButton.performClick();
        // waitFor, unlike shown, ignores the progress dialog here.
        waitFor(() -> light.leftOn);
        controls.lightButton.performClick();
        waitFor(() -> !light.leftOn);
        controls.intensitySeekBar.setProgress(35);
        controls.intensitySeekBar.progressChangeListener.onStopTrackingTouch(controls.intensitySeekBar);
        waitFor(() -> light.leftIntensity == 35);
    }

    @Test
    public void theHtLightScreenSwitchesAndDimsTheLight() throws Exception {
        SimulatedHtLight light = paired(new SimulatedHtLight("AA:BB:CC:08:01:13", 0xFE0801));
        HtLightDetailsFragment screen = (HtLightDetailsFragment) openTheTool(home("ht@example.com", light));

        // The screen's own online check serves as the condition.
        advertiseUntil(screen::isDeviceOnline);
        screen.getView().findViewById(R.id.ht_light_on).performClick();
        waitFor(() -> light.on);
        screen.intensitySeekBar.setProgress(40);
        // The HT screen's seek bar listener is fetched through its Robolectric shadow.
        shadowOf(screen.intensitySeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.intensitySeekBar);
        waitFor(() -> light.intensity == 40);
        screen.getView().findViewById(R.id.ht_light_off).performClick();
        waitFor(() -> !light.on);
    }

    /** The text of the toast the list showed last. */
    private static String toast() {
        // Reads the message view inside the latest custom toast; if no toast has been shown, this
        // throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void allLightsOffAndOnFromTheActionsSwitchTheLightsInRange() throws Exception {
        // HT lights are switched in range; area and compact lights only while the phone holds their link
        SimulatedHtLight hall = paired(new SimulatedHtLight("AA:BB:CC:08:01:23", 0xFE0801));
        SimulatedHtLight yard = paired(new SimulatedHtLight("AA:BB:CC:08:01:24", 0xFE0801));
        HomeActivity home = home("lights@example.com", hall, yard);
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        // Waits, advertising, until the list's sort spinner becomes visible.
        advertiseUntil(() -> list.sortSpinner.getVisibility() == View.VISIBLE);

        // Picking entry 1 of the spinner switches all lights on, as the toast and the lights then
        // show; entry 2 switches them off.
        list.sortSpinner.setSelection(1);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(list.getString(R.string.op_all_lights_enabled), toast());
        waitFor(() -> hall.on && yard.on);

        // Clearing the toasts lets the next wait see only the toast that the second selection
        // produces.
        ShadowToast.reset();
        list.sortSpinner.setSelection(2);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(list.getString(R.string.op_all_lights_disabled), toast());
        waitFor(() -> !hall.on && !yard.on);
    }
}
