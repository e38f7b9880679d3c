package com.telsatix.toolconnect.htas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.localization.Country;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedLdm;
import unnamed.DeviceTypeNames;
import unnamed.LdmDetailsFragment;
import unnamed.NameDialog;
import unnamed.ProjectDatabaseHelper;
import unnamed.ToolListFragment;

/**
 * The meter's jobs from the app's start: a meter paired from the tool list's meter card, its
 * screen, and its projects (measurement groups, photo markups).
 */
@RunWith(RobolectricTestRunner.class)
public class LdmMeasurementJobTest extends AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A user in a metric country pairs the meter in range from the meter card, opens it from the
     * tool list and taps View projects: answers the projects screen.
     */
    public static LDMHomeActivity meterProjects(String email, SimulatedLdm meter) throws Exception {
        // a phone with BLE; the user allows what the screens ask for
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceTypeNames.requiredPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeActivity home = firstStart(email, Country.UNITED_KINGDOM);
        home.findViewById(R.id.ldm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment add = home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_ADD_TOOL");
        ((EditText) add.getView().findViewById(R.id.edit_text)).setText("Site meter");
        add.getView().findViewById(R.id.btn_scan).performClick();
        // the meter's answers take real time: the app's clock stands still meanwhile (its timeouts would run out)
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return add.isRemoving() || !add.isAdded();
        });
        // the list pulled down to refresh (the swipe's listener)
        ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.refreshLayout, "mListener")).onRefresh();
        Fragment screen = openTheTool(home);
        assertTrue(screen instanceof LdmDetailsFragment);
        assertEquals("Site meter", ((LdmDetailsFragment) screen).nameText.getText().toString());
        screen.getView().findViewById(R.id.ldm_projects_button).performClick();
        return next(LDMHomeActivity.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the message dialog shown under the tag. */
    static void tapDialog(FragmentActivity screen, String tag, int button) {
        idle();
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(button).performClick();
        idle();
    }

    /** Types the name into the name dialog shown under the tag and taps OK. */
    static void name(FragmentActivity screen, String tag, String name) {
        idle();
        NameDialog dialog = (NameDialog) screen.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.input.setText(name);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the screen's menu button, then the row of the options list it shows under the tag. */
    static void option(FragmentActivity screen, int menu, String tag, int row) {
        screen.findViewById(menu).performClick();
        idle();
        android.widget.ListView list = ((AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** The document the screen asks the user for (ACTION_CREATE_DOCUMENT of the type) saved as a file: answers the file. */
    static File saveDocument(Activity screen, String type, String fileName) throws Exception {
        Intent create = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals(type, create.getType());
        File target = new File(screen.getFilesDir(), fileName);
        shadowOf(screen).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        waitFor(() -> target.length() > 0);
        return target;
    }

    private static void tap(View keypad, int... ids) {
        for (int id : ids) {
            keypad.findViewById(id).performClick();
        }
    }

    @Test
    public void twoReadingsIntoANewGroupSavedRenamedAndShared() throws Exception {
        SimulatedLdm meter = SimulatedAir.add(new SimulatedLdm("AA:BB:CC:01:00:31", 16647937));
        LDMHomeActivity projects = meterProjects("meter1@example.com", meter);
        projects.findViewById(R.id.home_measurements).performClick();
        idle();
        projects.findViewById(R.id.project_new).performClick();
        MeasurementDetailActivity screen = next(MeasurementDetailActivity.class);
        waitFor(() -> screen.keyboardView != null && screen.keyboardView.isShown());

        // a length typed on the keypad, with its decimal point
        EditText field = screen.keyboardView.findViewById(R.id.metric_measurement_field);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // a lone decimal point is no length: refused, and kept for the user to mend
        tap(screen.keyboardView, R.id.decimal_button, R.id.button_enter);
        assertTrue(screen.project.measurements.isEmpty());
        assertEquals(".", field.getText().toString());
        tap(screen.keyboardView, R.id.imgDelete);
        tap(screen.keyboardView, R.id.measurement_4, R.id.decimal_button, R.id.measurement_2, R.id.measurement_0, R.id.measurement_7);
        assertEquals("4.207", field.getText().toString());
        tap(screen.keyboardView, R.id.button_enter);
        tapDialog(screen, "dialogDelete", R.id.dialog_negative); // Add (another)

        // a length taken on the meter, once its button has the app listen to it
        tap(screen.keyboardView, R.id.buttonToggleKeyboard);
        for (int i = 0; i < 2000 && !"1.234".contentEquals(field.getText()); i++) {
            if (i % 50 == 0) {
                SimulatedAir.advertise();
                meter.measure(1234);
            }
            idle();
            Thread.sleep(5);
        }
        assertEquals("1.234", field.getText().toString());
        tap(screen.keyboardView, R.id.button_enter);
        tapDialog(screen, "dialogDelete", R.id.dialog_positive); // I'm done
        name(screen, "dialogAddGroup", "Hall");
        waitFor(() -> screen.project.id != null && screen.project.measurements.size() == 2);
        ProjectDatabaseHelper store = new ProjectDatabaseHelper(app);
        int id = Integer.parseInt(screen.project.id);
        waitFor(() -> {
            try {
                return store.getDetails(id).size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // renamed through the screen's options
        option(screen, R.id.btnOptions, screen.optionsDialogTag, 0);
        name(screen, screen.renameFileDialogTag, "Hall north");
        waitFor(() -> "Hall north".equals(store.getMeasurementInfo(id).getName()));

        // shared as a CSV file where the user saves it
        option(screen, R.id.btnOptions, screen.optionsDialogTag, 1);
        name(screen, MeasurementDetailActivity.saveDialogTag, "Hall north");
        File target = saveDocument(screen, "text/csv", "shared.csv");
        String csv = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("4.207") && csv.contains("1.234"));
    }
}
