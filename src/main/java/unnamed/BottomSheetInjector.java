/*
 * Sets BottomSheet's eight @Inject fields, with one static setter per field. Each setter stores
 * the given value as it is, without a null check. No setter reads another field, so they can run
 * in any order.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

public final class BottomSheetInjector {
    /**
     * Private, so the class is only ever used through its static methods.
     */
    private BottomSheetInjector() {
    }

    /**
     * Each setter overwrites the field, so when a setter is called twice the field keeps the last
     * value.
     */
    public static void injectAccountRepository(BottomSheet instance, AccountRepository accountRepository) {
        instance.accountRepository = accountRepository;
    }

    public static void injectAnalyticsLogger(BottomSheet instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    /**
     * The OneConnect API manager is stored in the field named apiManager.
     */
    public static void injectApiManager(BottomSheet instance, OneConnectApiManager oneConnectApiManager) {
        instance.apiManager = oneConnectApiManager;
    }

    public static void injectAppSettings(BottomSheet instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectAuthService(BottomSheet instance, AuthService authService) {
        instance.authService = authService;
    }

    public static void injectClientWrapper(BottomSheet instance, ToolConnectClientWrapper toolConnectClientWrapper) {
        instance.clientWrapper = toolConnectClientWrapper;
    }

    public static void injectDeviceRepository(BottomSheet instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectServiceConnector(BottomSheet instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
