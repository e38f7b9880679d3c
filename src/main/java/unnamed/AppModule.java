/*
 * Holds the application and turns the graph's inputs into new instances: settings, repositories,
 * API clients, auth, the BLE service connector, analytics and location helpers. Several methods
 * accept a Context they do not build from, using the application or another argument instead. Two
 * methods build serverless clients from the same wrapper, and they differ only in whether a
 * credentials supplier is passed.
 */
package unnamed;

import android.content.Context;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.ble.model.bluetooth.BluetoothSettingReceiver;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;
import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;

/**
 * How each object of the graph is made. The factories call one method each; the component decides
 * which results are shared.
 */
public final class AppModule {
    public final ToolConnectApplication application;

    public AppModule(ToolConnectApplication application) {
        this.application = application;
    }

    /**
     * Returns the application object itself, whereas provideContext returns its
     * getApplicationContext().
     */
    public Context provideAppContext() {
        return application;
    }

    public Context provideContext() {
        return application.getApplicationContext();
    }

    public AppSettings provideAppSettings(Context context) {
        return new AppSettings(context);
    }

    public DeviceRepository provideDeviceRepository(Context context) {
        return new DeviceRepository(context);
    }

    public Repository provideRepository(Context context) {
        // Anything asking the graph for a Repository receives an AlertRepository.
        return new AlertRepository(context);
    }

    /**
     * The wrapper is given the settings' application context, not the Context the graph resolved.
     */
    public ToolConnectClientWrapper provideClientWrapper(AppSettings appSettings) {
        return new ToolConnectClientWrapper(appSettings.context);
    }

    /**
     * The client is made by clientWrapper.build() with no credentials supplier.
     */
    public DevvtoolconnectserverlessClient provideApiClient(Context context, ToolConnectClientWrapper clientWrapper) {
        return clientWrapper.build();
    }

    public AuthService provideAuthService(DevvtoolconnectserverlessClient client) {
        return new AuthService(client);
    }

    /**
     * The manager injects itself through the application's graph from its constructor, so the
     * graph must already be held by the application when this runs (it is: providers run on the
     * first inject, after CognitoClientFactory.create has returned).
     */
    public OneConnectApiManager provideApiManager(Context context, AuthService authService) {
        // A new manager is made on each call; the given context and AuthService go straight to its
        // constructor.
        return new OneConnectApiManager(context, authService);
    }

    public BluetoothSettingReceiver provideBluetoothReceiver(Context context) {
        return new BluetoothSettingReceiver();
    }

    public AnalyticsLogger provideAnalyticsLogger(Context context) {
        return new AnalyticsTracker(context);
    }

    public ServiceConnector provideServiceConnector(Context context, AppSettings appSettings,
            DeviceRepository deviceRepository, Repository repository, OneConnectApiManager apiManager,
            BluetoothSettingReceiver bluetoothReceiver, DeviceUpdateSource deviceUpdateSource,
            AnalyticsLogger analyticsLogger) {
        // Every BLE-side dependency is passed in, so any sharing the component applies to
        // settings, repositories or the API manager carries over into the connector.
        return new BleServiceConnector(context, appSettings, deviceRepository, repository, apiManager,
                bluetoothReceiver, deviceUpdateSource, analyticsLogger);
    }

    public AccountRepository provideAccountRepository(Context context, AuthService authService) {
        return new AccountRepository(context, authService);
    }

    public AddressCache provideAddressCache(Context context) {
        return new AddressCache(context);
    }

    public LocationProvider provideLocationProvider(Context context) {
        return new LocationProvider(context);
    }

    public CredentialsSource provideCredentialsSource(AccountRepository accountRepository) {
        return new CredentialsSource(accountRepository);
    }

    public DevvtoolconnectserverlessClient provideServerlessClient(Context context,
            CredentialsSource credentialsSource, ToolConnectClientWrapper clientWrapper) {
        // getCredentialProvider is passed as a method reference, so CredentialsSource is consulted
        // only when the wrapper invokes it, not while this method runs.
        return clientWrapper.build(credentialsSource::getCredentialProvider);
    }

    public CommunityUpdateService provideCommunityUpdateService(DevvtoolconnectserverlessClient client) {
        // The community service is backed by whichever serverless client the graph resolves for
        // it.
        return new CommunityUpdateClient(client);
    }
}
