package com.telsatix.toolconnect.trackingservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponseData;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedPowerTool;
import unnamed.ToolConnectComponent;
import unnamed.ToolDevice;
import unnamed.ToolListFragment;

/** The tracking service the home screen starts posts the tools in range, as their advertisements mark them, with the phone's position and the user's session to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolTrackingJobTest extends AppDriver {
    private static final String MAC = "AA:BB:CC:00:06:21";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The community map's answer for the tool, as the app asks for it; null while nobody reported it. */
    private static CommunityThingResponseData sighting(OneConnectApiManager manager) throws Exception {
        List<CommunityThingResponseData> answer = new ArrayList<>();
        manager.getCommunityMap(MAC, (status, data) -> answer.add(status ? data : null));
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void aToolInRangeIsPostedWithThePhonesPosition() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SimulatedPowerTool battery = SimulatedAir.add(SimulatedPowerTool.battery(MAC, 0x000001));
        battery.commissioned = true;
        battery.password = "PASS1234".getBytes(StandardCharsets.US_ASCII);
        battery.rssi = -61;
        HomeActivity home = home("track@example.com", battery);
        // the platform starts the service the home screen asks for right away, before the tool list loads
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!ToolTrackingService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<ToolTrackingService> service = Robolectric.buildService(ToolTrackingService.class, started).create().startCommand(0, 1);
        try {
            // the battery comes from the cloud, and its advertisements mark it in range
            waitFor(() -> home.deviceRepository.getDevice(MAC) != null);
            SimulatedAir.runUntil(() -> {
                SimulatedAir.advertise();
                return home.deviceRepository.getDevice(MAC).isActive();
            });
            // the list pulled down: it reloads the tools from the cloud while the battery keeps advertising
            ToolListFragment list = (ToolListFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
            ToolDevice before = home.deviceRepository.getDevice(MAC);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.refreshLayout, "mListener")).onRefresh();
            SimulatedAir.runUntil(() -> !list.isRefreshing && home.deviceRepository.getDevice(MAC) != before);
            int[] heard = {0};
            waitFor(() -> {
                SimulatedAir.advertise();
                return ++heard[0] >= 20;
            });
            // the batch the service's schedule sends next, REPORT_INTERVAL after its start
            service.get().reportTools();
            OneConnectApiManager manager = ((ToolConnectComponent) ToolConnectApplication.getServiceClient(app)).apiManagerProvider.get();
            CommunityThingResponseData sighting = sighting(manager);
            assertNotNull(sighting);
            assertEquals(51.5, sighting.getLat().doubleValue(), 1e-9);
            assertEquals(-0.12, sighting.getLon().doubleValue(), 1e-9);
            assertEquals(-61, sighting.getRssi().intValue());
            assertTrue(sighting.getOwnedByReportingDevice());
        } finally {
            service.destroy();
        }
    }
}
