/*
 * Injection factory for the BLE ServiceConnector. It holds one provider for each of eight
 * dependencies, and the constructor and create() only store them. get() resolves all of them and
 * passes them by position to the module's provideServiceConnector. The result is returned after
 * InjectionChecks.require.
 */
package unnamed;

import android.content.Context;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.ble.model.bluetooth.BluetoothSettingReceiver;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

import javax.inject.Provider;

public final class ServiceConnectorFactory implements Factory<ServiceConnector> {
    public final AppModule module;
    public final Provider<Context> contextProvider;
    public final Provider<AppSettings> appSettingsProvider;
    public final Provider<DeviceRepository> deviceRepositoryProvider;
    public final Provider<Repository> repositoryProvider;
    public final Provider<OneConnectApiManager> apiManagerProvider;
    public final Provider<BluetoothSettingReceiver> bluetoothReceiverProvider;
    /**
     * Feeds the DeviceUpdateSource; ServiceConfigFactory builds a new one on every get().
     */
    public final Provider<DeviceUpdateSource> deviceUpdateSourceProvider;
    public final Provider<AnalyticsLogger> analyticsLoggerProvider;

    /**
     * Storing the providers here calls none of them, so no dependency is created before get().
     */
    public ServiceConnectorFactory(AppModule module, Provider<Context> contextProvider,
            Provider<AppSettings> appSettingsProvider, Provider<DeviceRepository> deviceRepositoryProvider,
            Provider<Repository> repositoryProvider, Provider<OneConnectApiManager> apiManagerProvider,
            Provider<BluetoothSettingReceiver> bluetoothReceiverProvider,
            Provider<DeviceUpdateSource> deviceUpdateSourceProvider,
            Provider<AnalyticsLogger> analyticsLoggerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.appSettingsProvider = appSettingsProvider;
        this.deviceRepositoryProvider = deviceRepositoryProvider;
        this.repositoryProvider = repositoryProvider;
        this.apiManagerProvider = apiManagerProvider;
        this.bluetoothReceiverProvider = bluetoothReceiverProvider;
        this.deviceUpdateSourceProvider = deviceUpdateSourceProvider;
        this.analyticsLoggerProvider = analyticsLoggerProvider;
    }

    /**
     * Every call resolves every provider again, so nothing here prevents a second connector; only
     * a caching wrapper around this factory keeps it to one.
     */
    @Override
    public ServiceConnector get() {
        // The arguments follow provide()'s parameter order. Several could be swapped by mistake
        // only where types match, so the order must be kept in step with provide() and the module
        // method.
        return provide(module, contextProvider.get(), appSettingsProvider.get(),
                deviceRepositoryProvider.get(), repositoryProvider.get(), apiManagerProvider.get(),
                bluetoothReceiverProvider.get(), deviceUpdateSourceProvider.get(),
                analyticsLoggerProvider.get());
    }

    /**
     * Same as calling the constructor; it is the entry point used when the factory is wired up.
     */
    public static ServiceConnectorFactory create(AppModule module, Provider<Context> contextProvider,
            Provider<AppSettings> appSettingsProvider, Provider<DeviceRepository> deviceRepositoryProvider,
            Provider<Repository> repositoryProvider, Provider<OneConnectApiManager> apiManagerProvider,
            Provider<BluetoothSettingReceiver> bluetoothReceiverProvider,
            Provider<DeviceUpdateSource> deviceUpdateSourceProvider,
            Provider<AnalyticsLogger> analyticsLoggerProvider) {
        return new ServiceConnectorFactory(module, contextProvider, appSettingsProvider,
                deviceRepositoryProvider, repositoryProvider, apiManagerProvider, bluetoothReceiverProvider,
                deviceUpdateSourceProvider, analyticsLoggerProvider);
    }

    /**
     * Static, so a connector can be built from dependencies already at hand without a factory or
     * its providers.
     */
    public static ServiceConnector provide(AppModule module, Context context, AppSettings appSettings,
            DeviceRepository deviceRepository, Repository repository, OneConnectApiManager apiManager,
            BluetoothSettingReceiver bluetoothReceiver, DeviceUpdateSource deviceUpdateSource,
            AnalyticsLogger analyticsLogger) {
        return InjectionChecks.require(module.provideServiceConnector(context, appSettings, deviceRepository,
                repository, apiManager, bluetoothReceiver, deviceUpdateSource, analyticsLogger));
    }
}
