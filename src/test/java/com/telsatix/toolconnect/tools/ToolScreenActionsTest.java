/*
 * Drives HomeActivity for a fresh account that has a paired battery and connector in SimulatedAir,
 * the way a user would: it opens a tool's screen once the app's BLE service has a connection to
 * it, taps controls, answers dialogs and waits until the simulated tool, the screen and the cloud
 * records all agree. The main looper is idled by hand after each action, and tools are made to
 * advertise until the app reacts. Helpers read the cloud through the app's own AuthService, client
 * and identity, so checks see what the app's account sees.
 */
package com.telsatix.toolconnect.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.quarirex.oneconnect.android.aws.api.model.Thing;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;
import stubs.ble.SimulatedTool;
import unnamed.BleServiceConnector;
import unnamed.ConfirmDialog;
import unnamed.DeviceAlertsFragment;
import unnamed.LostToolDialog;
import unnamed.ToolConnectComponent;
import unnamed.ToolListFragment;

/**
 * A paired battery's and connector's actions as a user takes them from the tool list: each tool's
 * screen, the tool list's Actions, the simulated tools and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreenActionsTest extends AppDriver {
    /**
     * Bumped in each setUp, so successive tests use a new account email and new tool addresses;
     * the third test, for example, uses AA:BB:CC:24:03:01 and AA:BB:CC:24:03:02.
     */
    private static int accounts;
    private SimulatedPowerTool battery;
    private SimulatedPowerTool connector;
    private HomeActivity home;

    private static SimulatedPowerTool paired(SimulatedPowerTool tool) {
        // Marked commissioned with an 8-byte ASCII password before joining the air, so the tool
        // starts out paired.
        tool.commissioned = true;
        tool.password = "PASS1234".getBytes(StandardCharsets.US_ASCII);
        return SimulatedAir.add(tool);
    }

    @Before
    public void openHome() throws Exception {
        int account = ++accounts;
        battery = paired(SimulatedPowerTool.battery("AA:BB:CC:24:0" + account + ":01", 0x000001));
        connector = paired(SimulatedPowerTool.connector("AA:BB:CC:24:0" + account + ":02", 0xFE0101));
        home = home("tools" + account + "@example.com", battery, connector);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which the test drives by hand.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the tools advertise until the app has heard them. */
    private static void hear(SimulatedTool... tools) throws Exception {
        ToolConnectComponent component = (ToolConnectComponent) ToolConnectApplication.getComponent(RuntimeEnvironment.getApplication());
        BleServiceConnector connector = (BleServiceConnector) component.serviceConnectorProvider.get();
        for (SimulatedTool tool : tools) {
            // Per tool, for up to 10 seconds: until the BLE service exists and holds a connection
            // for the tool's address, it advertises, advances the looper 100 ms and sleeps 20 ms;
            // on timeout it falls through, and the next step fails.
            for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                    && (connector.bleService == null || connector.bleService.mDeviceConnections.get(tool.address) == null); ) {
                SimulatedAir.advertise();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }
    }

    /** The tool's screen, once the app heard the tool in range. */
    private ToolDetailsFragment screen(SimulatedTool tool) throws Exception {
        hear(tool);
        // Clearing the whole back stack returns to the list first, so openTool always starts from
        // the same screen.
        home.getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        idle();
        return (ToolDetailsFragment) openTool(home, tool);
    }

    /** Back to the list, which loads the tools from the cloud again, and into the tool's screen once more. */
    private ToolDetailsFragment backAndReopen(SimulatedTool tool) throws Exception {
        home.onBackPressed();
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        // Waits until the list is visible and no longer refreshing, so the reopened screen
        // reflects the cloud record.
        waitFor(() -> list.isVisible() && !list.isRefreshing);
        return (ToolDetailsFragment) openTool(home, tool);
    }

    private void tap(ToolDetailsFragment screen, int view) {
        screen.getView().findViewById(view).performClick();
        idle();
    }

    /** Answers yes to the question shown under the tag. */
    private void yes(String tag) throws Exception {
        // The question is a ConfirmDialog on the framework fragment manager, not the support one;
        // it is clicked only once it shows.
        waitFor(() -> home.getFragmentManager().findFragmentByTag(tag) != null);
        ((ConfirmDialog) home.getFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.dialog_positive).performClick();
        idle();
    }

    private void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<Thing> cloudThings() throws Exception {
        ToolConnectComponent component = (ToolConnectComponent) ToolConnectApplication.getComponent(RuntimeEnvironment.getApplication());
        // Lists with the manager's own client and user identity, so the result is the app
        // account's things.
        return AppDriver.<com.quarirex.oneconnect.android.aws.api.model.ThingsResponse>await(callback -> component.authProvider.get()
                .getThings(component.apiManagerProvider.get().oneConnectClient, component.apiManagerProvider.get().awsUserIdentity, callback)).getData();
    }

    private Thing cloudThing(SimulatedTool tool) throws Exception {
        // Throws NoSuchElementException if the tool is not listed; the waits below turn that into
        // an AssertionError.
        return cloudThings().stream().filter(t -> thingName(tool).equals(t.getThingName())).findFirst().get();
    }

    /** Lends the tool from its screen until the date, through the form and the summary that asks once more. */
    private void lend(ToolDetailsFragment screen, SimulatedPowerTool tool, String name, Calendar due) throws Exception {
        // The form takes the name and the due date, then the summary dialog is confirmed as well.
        tap(screen, R.id.tool_lend_button);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.lend_name)).setText(name);
        ((DatePicker) form.findViewById(R.id.lend_date)).updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        positive();
        // the summary asks once more: to whom, from and until when
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith(screen.getString(R.string.lend_confirm_to_label, name)));
        positive();
        // Done only when the tool itself reports the loan and the screen shows Reclaim.
        waitFor(() -> tool.isLoaned() && screen.reclaimButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void identifyReachesTheTool() throws Exception {
        for (SimulatedPowerTool tool : new SimulatedPowerTool[] {battery, connector}) {
            tap(screen(tool), R.id.tool_identify_button);
            // Identify has reached the tool once its identify characteristic holds a value.
            waitFor(() -> tool.value(tool.uuidOf(SimulatedTool.Role.IDENTIFY)) != null);
        }
    }

    @Test
    public void disableAskedThenEnableSwitchTheToolAndOutOfRangeDisablingReachesIt() throws Exception {
        for (SimulatedPowerTool tool : new SimulatedPowerTool[] {battery, connector}) {
            ToolDetailsFragment screen = screen(tool);
            assertTrue(screen.enabledCheck.isChecked());
            // Unchecking asks first and disables only on yes; checking again enables with no
            // question.
            tap(screen, R.id.tool_enabled_check);
            yes("TAG_FRAGMENT_TOOL_ACTION");
            waitFor(() -> !tool.enabled && !screen.enabledCheck.isChecked());
            SimulatedAir.settle();
            tap(screen, R.id.tool_enabled_check);
            waitFor(() -> tool.enabled && screen.enabledCheck.isChecked());
            SimulatedAir.settle();
            // The tether check makes the tool tethered.
            tap(screen, R.id.tool_tether_check);
            waitFor(tool::isTethered);
            SimulatedAir.settle();
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void lendingUntilADateSetsTheReminderThatPostsAnAlertAndReclaimEndsTheLoan() throws Exception {
        ToolDetailsFragment screen = screen(battery);
        // on a small phone the tool screen scrolls to its lower controls
        assertTrue(screen.getView().canScrollVertically(1));
        Calendar due = Calendar.getInstance();
        // The loan is due two days from now.
        due.add(Calendar.DAY_OF_MONTH, 2);
        lend(screen, battery, "Bob", due);
        // The loan name on the tool is read back with its padding trimmed.
        assertEquals("Bob", battery.text(battery.uuidOf(SimulatedTool.Role.LOAN_NAME)).trim());
        // the loan is on the tool's record: back in the tool after the list reloaded, it shows with Reclaim
        ToolDetailsFragment again = backAndReopen(battery);
        assertEquals(View.VISIBLE, again.reclaimButton.getVisibility());
        assertEquals(again.getString(R.string.lend_confirm_to_label, "Bob"), again.loanText.getText().toString());

        // the reminder is due on the return date; when it comes, the user is told and the alert waits unread
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Lets the simulation run until the reminder has been scheduled.
        SimulatedAir.runUntil(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        Calendar remindedOn = Calendar.getInstance();
        remindedOn.setTimeInMillis(reminder.getTriggerAtMs());
        // Only the day is compared, not the time of the trigger.
        assertEquals(due.get(Calendar.DAY_OF_YEAR), remindedOn.get(Calendar.DAY_OF_YEAR));
        // Fires the reminder's PendingIntent at once instead of advancing the clock.
        reminder.operation.send();
        idle();
        // One notification, a badge of 1 and one entry in the alerts list.
        assertEquals(1, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertEquals("1", home.badgeText.getText().toString());
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Device_Alerts, 0);
        idle();
        ListView alerts = ((DeviceAlertsFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_fragment)).listView;
        assertEquals(1, alerts.getAdapter().getCount());

        // Reclaim starts from the tool's screen again, because the alerts list is showing.
        ToolDetailsFragment reclaiming = screen(battery);
        tap(reclaiming, R.id.tool_reclaim_button);
        waitFor(() -> !battery.isLoaned() && reclaiming.reclaimButton.getVisibility() == View.GONE);
        // and off the record
        assertEquals(View.GONE, backAndReopen(battery).reclaimButton.getVisibility());

        // lent again, then the connector: each tool keeps its own reminder
        lend(screen(battery), battery, "Bob", due);
        lend(screen(connector), connector, "Ann", due);
        SimulatedAir.settle();
        // Each scheduled alarm carries its tool's address in the intent extra; both addresses must
        // be present.
        assertEquals(Set.of(battery.address, connector.address), alarms.getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation).getSavedIntent().getStringExtra("toolconnect.ble.loan_mac_address")).collect(Collectors.toSet()));
    }

    @Test
    public void markedLostTheToolShowsLostInTheCloudAndIsRecoveredWhenSeenAgain() throws Exception {
        ToolDetailsFragment screen = screen(battery);
        // Out of range before it is marked lost, so seeing it again later is a real return.
        battery.inRange = false;
        tap(screen, R.id.tool_lost_button);
        yes("TAG_FRAGMENT_LOST_TOOL");
        waitFor(() -> {
            try {
                return cloudThing(battery).getIsLost();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // back in range, the home screen asks whether the tool is found; confirmed, it is recovered
        battery.inRange = true;
        // Keeps advertising until the home screen shows the found-tool question.
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return home.getSupportFragmentManager().findFragmentByTag("LostToolFoundConfirmation") != null;
        });
        ((LostToolDialog) home.getSupportFragmentManager().findFragmentByTag("LostToolFoundConfirmation")).getView()
                .findViewById(R.id.lost_tool_confirm).performClick();
        waitFor(() -> {
            try {
                return !cloudThing(battery).getIsLost();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void unpairingTakesTheToolOffTheCloudAndTheList() throws Exception {
        tap(screen(battery), R.id.tool_unpair_button);
        yes("TAG_FRAGMENT_TOOL_ACTION");
        // Confirmed, unpairing ends with the tool no longer commissioned.
        SimulatedAir.runUntil(() -> !battery.commissioned);
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        // Only the connector is left in the list.
        waitFor(() -> list.isVisible() && list.listView.getAdapter().getCount() == 1);
        assertEquals(connector.address, ((unnamed.ToolDevice) list.listView.getAdapter().getItem(0)).getMacAddress());
        assertFalse(cloudThings().stream().anyMatch(t -> thingName(battery).equals(t.getThingName())));
    }

    @Test
    public void disableAllAndEnableAllSwitchTheToolsInRange() throws Exception {
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        hear(battery, connector);
        // Advertising continues until the spinner that carries the list's Actions appears.
        waitFor(() -> {
            SimulatedAir.advertise();
            return list.sortSpinner.getVisibility() == View.VISIBLE;
        });
        // Position 2 disables all tools in range and position 1 enables them, each after a yes.
        list.sortSpinner.setSelection(2);
        idle();
        yes("TAG_FRAGMENT_ENABLE_DISABLE");
        waitFor(() -> !battery.enabled && !connector.enabled);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(list.getString(R.string.op_all_devices_disabled), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
        SimulatedAir.settle();

        // Cleared so that the wait below sees only the toast of the enable step.
        ShadowToast.reset();
        list.sortSpinner.setSelection(1);
        idle();
        yes("TAG_FRAGMENT_ENABLE_DISABLE");
        waitFor(() -> battery.enabled && connector.enabled);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(list.getString(R.string.op_all_devices_enabled), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
    }
}
