package com.telsatix.toolconnect.trackingservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.quarirex.oneconnect.android.aws.api.model.CommunityBatchUpdateRequest;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingPayload;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.ToolConnectApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import unnamed.CommunityUpdateService;
import unnamed.DeviceRepository;
import unnamed.LocationProvider;
import unnamed.ToolDevice;

/**
 * Reports where the user's tools were seen. While it runs (HomeActivity starts it and stops it
 * when it is destroyed), the tools in range and the phone's location go to the community map
 * (CommunityUpdateService.postBatchUpdate) every REPORT_INTERVAL, off the main thread.
 */
public class ToolTrackingService extends Service {
    public static final String TAG = "ToolTrackingService";
    public static final long REPORT_INTERVAL = 5 * DateUtils.MINUTE_IN_MILLIS;

    @Inject
    public DeviceRepository deviceRepository;

    @Inject
    public CommunityUpdateService communityUpdateService;

    @Inject
    public LocationProvider locationProvider;

    public ScheduledExecutorService reportExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        ToolConnectApplication.getComponent(this).inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (reportExecutor == null) {
            locationProvider.startLocationUpdates();
            reportExecutor = Executors.newSingleThreadScheduledExecutor();
            reportExecutor.scheduleWithFixedDelay(this::reportTools, 0, REPORT_INTERVAL, TimeUnit.MILLISECONDS);
        }
        return START_NOT_STICKY;
    }

    /**
     * Posts one batch: the tools in range with the phone's position. Nothing is posted without a
     * tool in range or without a position (0, 0).
     */
    public void reportTools() {
        double latitude = locationProvider.getLatitude();
        double longitude = locationProvider.getLongitude();
        if (latitude == 0 && longitude == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        List<CommunityThingPayload> things = new ArrayList<>();
        for (ToolDevice device : deviceRepository.getDevices()) {
            if (!device.isActive()) {
                continue;
            }
            CommunityThingPayload thing = new CommunityThingPayload();
            thing.setMac(device.getMacAddress());
            thing.setRssi(BigDecimal.valueOf(device.getRssi()));
            thing.setLat(BigDecimal.valueOf(latitude));
            thing.setLon(BigDecimal.valueOf(longitude));
            long seen = device.getLastSeenTime() > 0 ? device.getLastSeenTime() : now;
            thing.setTimestamp((int) (seen / DateUtils.SECOND_IN_MILLIS));
            thing.setOwnedByReportingDevice(true);
            things.add(thing);
        }
        if (things.isEmpty()) {
            return;
        }
        CommunityBatchUpdateRequest request = new CommunityBatchUpdateRequest();
        request.setTimeReported((int) (now / DateUtils.SECOND_IN_MILLIS));
        request.setThings(things);
        try {
            communityUpdateService.postBatchUpdate(request);
        } catch (Exception e) {
            // A failed batch is dropped; the next one reports the tools seen then.
            AndroidLog.e(TAG, "community update failed: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        if (reportExecutor != null) {
            reportExecutor.shutdownNow();
            reportExecutor = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
