package com.telsatix.toolconnect.trackingservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponseData;
import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.ToolConnectComponent;
import unnamed.ToolDevice;

/** The tracking service the home screen starts posts the tools in range with the phone's position to the cloud stand-in. */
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
        ToolConnectComponent component = (ToolConnectComponent) ToolConnectApplication.getServiceClient(app);
        Boolean[] signedUp = new Boolean[1];
        component.sessionProvider.get().signUp("Ann", "Lee", "5550100", "ann@example.com", "Secret123", "phone-1", "en_US",
                (success, message, error) -> signedUp[0] = success);
        waitFor(() -> signedUp[0] != null);
        OneConnectApiManager manager = component.apiManagerProvider.get();
        List<Boolean> listed = new ArrayList<>();
        manager.getThingList((status, things) -> listed.add(status));
        waitFor(() -> !listed.isEmpty());

        ToolDevice tool = new ToolDevice();
        tool.setMacAddress(MAC);
        tool.setProductType(16654337);
        tool.setRssi(-61);
        tool.setInRange(true);
        component.storeProvider.get().addDevice(tool);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ServiceController<ToolTrackingService> service = Robolectric.buildService(ToolTrackingService.class).create().startCommand(0, 1);
        try {
            // the first batch goes out as the service starts, off the main thread
            CommunityThingResponseData sighting = null;
            for (long end = System.currentTimeMillis() + 10_000; sighting == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                sighting = sighting(manager);
            }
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
