/*
 * Static setters that assign HomeActivity's injected dependencies one field at a time. Each method
 * writes exactly one field and does nothing else, so the order of calls does not matter, and each
 * field holds whatever value was passed in.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

public final class HomeActivityInjector {
    /**
     * The class holds only static methods and is never instantiated.
     */
    private HomeActivityInjector() {
    }

    public static void injectAccountRepository(HomeActivity instance, AccountRepository accountRepository) {
        // The parameter type and the field name differ: the AccountRepository is stored in
        // authManager.
        instance.authManager = accountRepository;
    }

    public static void injectAnalyticsLogger(HomeActivity instance, AnalyticsLogger analyticsLogger) {
        instance.analytics = analyticsLogger;
    }

    public static void injectApiManager(HomeActivity instance, OneConnectApiManager oneConnectApiManager) {
        instance.apiManager = oneConnectApiManager;
    }

    public static void injectAppSettings(HomeActivity instance, AppSettings appSettings) {
        instance.settings = appSettings;
    }

    public static void injectDeviceRepository(HomeActivity instance, DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void injectLocationProvider(HomeActivity instance, LocationProvider locationProvider) {
        // The LocationProvider is stored in the field named permissionHelper.
        instance.permissionHelper = locationProvider;
    }

    public static void injectRepository(HomeActivity instance, Repository repository) {
        // Repository fills alertRepository here, and RepositoryHelper fills configRepository
        // below; when changing these, go by the field names.
        instance.alertRepository = repository;
    }

    public static void injectRepositoryHelper(HomeActivity instance, RepositoryHelper repositoryHelper) {
        instance.configRepository = repositoryHelper;
    }

    public static void injectServiceConnector(HomeActivity instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
