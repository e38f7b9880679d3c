/*
 * Static setter that puts the ServiceConnector into a ScheduleFragment's serviceConnector5 field.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;

public final class ScheduleFragmentInjector {
    private ScheduleFragmentInjector() {
    }

    public static void injectServiceConnector(ScheduleFragment instance, ServiceConnector serviceConnector) {
        instance.serviceConnector5 = serviceConnector;
    }
}
