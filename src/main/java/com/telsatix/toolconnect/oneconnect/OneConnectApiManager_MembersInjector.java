/*
 * Copies each given dependency into the matching field of an OneConnectApiManager; each method
 * sets one field and nothing else, so the calls can come in any order and a later call replaces
 * the earlier value.
 */
package com.telsatix.toolconnect.oneconnect;

import unnamed.DeviceRepository;
import unnamed.LocationProvider;
import unnamed.ToolConnectClientWrapper;

/**
 * Sets the injected fields of an OneConnectApiManager.
 */
public final class OneConnectApiManager_MembersInjector {

    public static void injectDeviceStore(OneConnectApiManager instance, DeviceRepository deviceStore) {
        instance.deviceStore = deviceStore;
    }

    public static void injectToolConnectClientWrapper(OneConnectApiManager instance, ToolConnectClientWrapper toolConnectClientWrapper) {
        instance.toolConnectClientWrapper = toolConnectClientWrapper;
    }

    public static void injectGps(OneConnectApiManager instance, LocationProvider gps) {
        instance.gps = gps;
    }
}
