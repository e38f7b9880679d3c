package com.telsatix.toolconnect.htas.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedLdm;
import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.BleServiceConnector;
import unnamed.ToolConnectComponent;
import unnamed.ToolDevice;

/** A distance taken on the meter reaches the measurement screen's keypad through the home screen's LDM reading. */
@RunWith(RobolectricTestRunner.class)
public class LdmMeasurementJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SimulatedAir.install();
    }

    @After
    public void tearDown() {
        SimulatedAir.shutdown();
    }

    @Test
    public void aDistanceTakenOnTheMeterFillsTheNewMeasurement() throws Exception {
        // a meter the app has paired, in range and seen by the app's scan
        SimulatedLdm meter = SimulatedAir.add(new SimulatedLdm("AA:BB:CC:01:00:31", 16647937));
        meter.commissioned = true;
        BleServiceConnector connector = (BleServiceConnector) ((ToolConnectComponent) ToolConnectApplication.getServiceClient(app)).serviceConnectorProvider.get();
        shadowOf(Looper.getMainLooper()).idle();
        ToolDevice device = new ToolDevice();
        device.setMacAddress(meter.address);
        device.setName("Meter");
        device.setDeviceType("LDM99");
        device.setModelNumber("LDM99");
        device.setPti(meter.pti);
        device.setPrimaryServiceUuid(SimulatedLdm.PRIMARY.toString());
        device.initialize();
        connector.addDeviceIfAbsent(device);
        SimulatedAir.runUntil(() -> {
            SimulatedAir.advertise();
            return connector.bleService.mDeviceConnections.containsKey(meter.address);
        });
        // the meter chosen, a metric country, a phone with BLE; the home screen does the reading
        AppState.selectedMac = meter.address;
        new AppSettings(app).setUnitSystem(AppState.METRIC_UNIT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Robolectric.buildActivity(HomeActivity.class).create().start().get();
        shadowOf(Looper.getMainLooper()).idle();

        // a new measurement, as the projects list opens it, shows its keypad; its meter button asks for the reading
        AllProjectModel model = new AllProjectModel();
        model.type = 3;
        model.measurements = new ArrayList<>();
        MeasurementDetailActivity screen = Robolectric.buildActivity(MeasurementDetailActivity.class,
                new Intent(app, MeasurementDetailActivity.class).putExtra("object", model)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.keyboardView.findViewById(R.id.buttonToggleKeyboard).performClick();

        // the user measures on the meter (again) until the app has subscribed to its distances
        EditText field = screen.keyboardView.findViewById(R.id.metric_measurement_field);
        for (int i = 0; i < 2000 && !"1.234".contentEquals(field.getText()); i++) {
            if (i % 50 == 0) {
                meter.measure(1234);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("1.234", field.getText().toString());
    }
}
