/*
 * Static helpers for SplashActivity's injected fields: the account repository goes into session
 * and the app settings into userStore.
 */
package unnamed;

import com.telsatix.toolconnect.SplashActivity;

public final class SplashActivityInjector {
    private SplashActivityInjector() {
    }

    public static void injectAccountRepository(SplashActivity instance, AccountRepository accountRepository) {
        instance.session = accountRepository;
    }

    public static void injectAppSettings(SplashActivity instance, AppSettings appSettings) {
        instance.userStore = appSettings;
    }
}
