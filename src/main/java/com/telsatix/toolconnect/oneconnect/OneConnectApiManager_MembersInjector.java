package com.telsatix.toolconnect.oneconnect;

import unnamed.DeviceRepository;
import unnamed.LocationProvider;
import unnamed.ToolConnectClientWrapper;

public final class OneConnectApiManager_MembersInjector {
    private OneConnectApiManager_MembersInjector() {
    }

    public static void injectDeviceStore(OneConnectApiManager instance, DeviceRepository deviceRepository) {
        instance.deviceStore = deviceRepository;
    }

    public static void injectGps(OneConnectApiManager instance, LocationProvider locationProvider) {
        instance.gps = locationProvider;
    }

    public static void injectToolConnectClientWrapper(OneConnectApiManager instance, ToolConnectClientWrapper toolConnectClientWrapper) {
        instance.toolConnectClientWrapper = toolConnectClientWrapper;
    }
}
