/*
 * Static field-injection helpers for RegistrationActivity, one per dependency. Each assigns the
 * given object to the matching public field, so the helpers can run in any order. The private
 * constructor blocks instances.
 */
package unnamed;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.authentication.RegistrationActivity;

public final class RegistrationActivityInjector {
    private RegistrationActivityInjector() {
    }

    public static void injectAccountRepository(RegistrationActivity instance, AccountRepository accountRepository) {
        instance.accountRepository = accountRepository;
    }

    public static void injectAnalyticsLogger(RegistrationActivity instance, AnalyticsLogger analyticsLogger) {
        instance.analyticsLogger = analyticsLogger;
    }

    public static void injectAppSettings(RegistrationActivity instance, AppSettings appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectServiceConnector(RegistrationActivity instance, ServiceConnector serviceConnector) {
        instance.serviceConnector = serviceConnector;
    }
}
