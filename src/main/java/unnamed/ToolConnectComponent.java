/*
 * Builds the app's object graph and writes the built objects into application, activity, fragment,
 * dialog and service instances that callers pass in. A Builder supplies the AppModule, and the
 * constructor stores it and calls initialize. initialize turns each module-backed factory into a
 * provider field and feeds earlier providers into later ones, so the fields form one dependency
 * chain. No get() runs during that wiring; objects are fetched only when an inject or
 * injectMembers method runs or when repository() is called. Each public inject override forwards
 * to a typed helper that calls one or more injector classes and returns the same instance.
 */
package unnamed;

import android.content.Context;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.SplashActivity;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.authentication.AuthenticationActivity;
import com.telsatix.toolconnect.authentication.RegistrationActivity;
import com.telsatix.toolconnect.ble.model.bluetooth.BluetoothSettingReceiver;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;
import com.telsatix.toolconnect.htas.activities.LDMHomeActivity;
import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.fragments.RotaryLaserDiagnosticsContentFragment;
import com.telsatix.toolconnect.localization.CountryPickerActivity;
import com.telsatix.toolconnect.localization.EulaActivity;
import com.telsatix.toolconnect.localization.PrivacyPolicyActivity;
import com.telsatix.toolconnect.localization.TermsOfUseActivity;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager_MembersInjector;
import com.telsatix.toolconnect.tools.ToolControlFragment;
import com.telsatix.toolconnect.trackingservice.ToolTrackingService;
import com.quarirex.oneconnect.android.aws.api.DevvtoolconnectserverlessClient;

import javax.inject.Provider;

public final class ToolConnectComponent implements CognitoClient {
  /**
   * Application Context built by AppContextFactory. It is the input most module factories take and
   * the one repository() reads; contextProvider is a separate provider built by ContextFactory.
   */
  public Provider<Context> appContextProvider;

  /**
   * AppSettings built from the app context. clientWrapperProvider is built from it, so settings
   * sit under both client providers.
   */
  public Provider<AppSettings> settingsProvider;

  /**
   * DeviceRepository provider, the store most targets receive. ServiceConnectorFactory takes it
   * together with deviceStore, so the connector sees both repositories.
   */
  public Provider<DeviceRepository> storeProvider;

  /**
   * Repository provider that initialize leaves without the CachingProviders wrapper. Only
   * serviceConnectorProvider consumes this field; screens get their Repository through
   * repository() instead.
   */
  public Provider<Repository> deviceStore;

  /**
   * Second Context provider, from ContextFactory. It feeds the API client, the account repository
   * and the serverless client, while every other factory takes appContextProvider.
   */
  public Provider<Context> contextProvider;

  /**
   * Client wrapper built from settings. Both DevvtoolconnectserverlessClient providers take it,
   * and BottomSheet and OneConnectApiManager also receive it directly.
   */
  public Provider<ToolConnectClientWrapper> clientWrapperProvider;

  /**
   * Client built from contextProvider and the client wrapper. Within this class only authProvider
   * consumes it.
   */
  public Provider<DevvtoolconnectserverlessClient> apiClientProvider;

  /**
   * AuthService built over apiClientProvider. Both apiManagerProvider and sessionProvider take it,
   * so the API manager and the account repository share this auth layer.
   */
  public Provider<AuthService> authProvider;

  /**
   * OneConnectApiManager built by ApiManagerFactory from the app context and auth.
   * inject(OneConnectApiManager) is a separate path that fills fields of an instance the caller
   * passes in.
   */
  public Provider<OneConnectApiManager> apiManagerProvider;

  /**
   * Bluetooth setting receiver built from the app context. Its only consumer here is
   * serviceConnectorProvider.
   */
  public Provider<BluetoothSettingReceiver> bluetoothReceiverProvider;

  /**
   * AnalyticsLogger built from the app context. The application and most screens receive it, and
   * ServiceConnectorFactory also takes it.
   */
  public Provider<AnalyticsLogger> trackerProvider;

  /**
   * ServiceConnector, whose factory takes the longest argument list in the class: settings, both
   * repositories, the API manager, the Bluetooth receiver, a service config and the logger.
   */
  public Provider<ServiceConnector> serviceConnectorProvider;

  /**
   * AccountRepository built from contextProvider and authProvider. trackingProvider is derived
   * from it, which puts it on the path to the community update service.
   */
  public Provider<AccountRepository> sessionProvider;

  /**
   * AddressCache from the app context. Only ToolListFragment and ToolLocationFragment receive it.
   */
  public Provider<AddressCache> locationProvider;

  /**
   * LocationProvider from the app context. It goes to the tool list and tool location fragments,
   * HomeActivity, OneConnectApiManager and ToolTrackingService.
   */
  public Provider<LocationProvider> gpsProvider;

  /**
   * CredentialsSource derived from the account repository. serverlessClientProvider is its only
   * consumer.
   */
  public Provider<CredentialsSource> trackingProvider;

  /**
   * Second DevvtoolconnectserverlessClient provider, built by ServerlessClientFactory with the
   * credentials source added. It is a different provider from apiClientProvider, and only the
   * community update service is built on it.
   */
  public Provider<DevvtoolconnectserverlessClient> serverlessClientProvider;

  /**
   * CommunityUpdateService at the end of the longest chain here: serverless client, credentials
   * source, account repository, auth, API client, client wrapper and settings.
   */
  public Provider<CommunityUpdateService> sessionHelperProvider;

  public final ToolConnectComponent self = this;

  /**
   * Module given to the constructor. It is kept so repository() can hand it to
   * RepositoryFactory.provide after wiring is done.
   */
  public final AppModule module;

  /**
   * The module is assigned first and the providers are wired second. Every provider field is null
   * until initialize returns, so nothing that reads them may run earlier.
   */
  public ToolConnectComponent(AppModule module) {
    this.module = module;
    initialize(module);
  }

  /**
   * Callers set the module on the Builder and call build, which returns the component typed as
   * CognitoClient.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Uses no stored provider: each call goes to RepositoryFactory.provide with the module and a
   * fresh appContextProvider.get(). HomeFragment and HomeActivity therefore trigger a new provide
   * call on every injection.
   */
  public final Repository repository() {
    return RepositoryFactory.provide(module, appContextProvider.get());
  }

  /**
   * Builds a new RepositoryHelper on each call. It calls repository() itself, so one
   * injectHomeActivity run calls RepositoryFactory.provide twice: once for the Repository field
   * and once inside this helper.
   */
  public final RepositoryHelper createRepositoryHelper() {
    return new RepositoryHelper(appContextProvider.get(), repository());
  }

  // Every provider except the repository one is wrapped so that it hands out a single cached instance.
  @SuppressWarnings("unchecked")
  public final void initialize(final AppModule module) {
    // Order matters here. Each factory receives a field's value at the moment of the call, so a
    // provider must be assigned above its first use; moving a line below its consumer would pass
    // that factory null.
    this.appContextProvider = CachingProviders.cache(AppContextFactory.create(module));
    this.settingsProvider = CachingProviders.cache(AppSettingsFactory.create(module, appContextProvider));
    this.storeProvider = CachingProviders.cache(DeviceRepositoryFactory.create(module, appContextProvider));
    // The one provider here that is not passed through CachingProviders.cache. repository() does
    // not read this field.
    this.deviceStore = RepositoryFactory.create(module, appContextProvider);
    this.contextProvider = CachingProviders.cache(ContextFactory.create(module));
    // Needs settingsProvider, which is assigned two lines above.
    this.clientWrapperProvider = CachingProviders.cache(ClientWrapperFactory.create(module, settingsProvider));
    // Takes contextProvider and clientWrapperProvider, so both must already be assigned above.
    this.apiClientProvider =
        CachingProviders.cache(ApiClientFactory.create(module, contextProvider, clientWrapperProvider));
    // Auth is built on the API client and becomes the input of both the API manager and the
    // account repository below.
    this.authProvider = CachingProviders.cache(AuthServiceFactory.create(module, apiClientProvider));
    this.apiManagerProvider = CachingProviders.cache(
        ApiManagerFactory.create(module, appContextProvider, authProvider));
    this.bluetoothReceiverProvider = CachingProviders.cache(
        BluetoothReceiverFactory.create(module, appContextProvider));
    this.trackerProvider = CachingProviders.cache(AnalyticsLoggerFactory.create(module, appContextProvider));
    // ServiceConfigFactory.create() is evaluated once, right here, as a direct argument. The other
    // eight arguments are provider fields assigned above.
    this.serviceConnectorProvider = CachingProviders.cache(
        ServiceConnectorFactory.create(module, appContextProvider, settingsProvider, storeProvider, deviceStore, apiManagerProvider, bluetoothReceiverProvider, ServiceConfigFactory.create(), trackerProvider));
    // Uses contextProvider rather than appContextProvider, and needs authProvider from above.
    this.sessionProvider =
        CachingProviders.cache(AccountRepositoryFactory.create(module, contextProvider, authProvider));
    this.locationProvider = CachingProviders.cache(AddressCacheFactory.create(module, appContextProvider));
    this.gpsProvider = CachingProviders.cache(LocationProviderFactory.create(module, appContextProvider));
    // Credentials come from the account repository, so sessionProvider must be wired first.
    this.trackingProvider =
        CachingProviders.cache(CredentialsSourceFactory.create(module, sessionProvider));
    // Same context and client wrapper as apiClientProvider, plus the credentials source, which
    // yields a distinct client provider.
    this.serverlessClientProvider = CachingProviders.cache(
        ServerlessClientFactory.create(module, contextProvider, trackingProvider, clientWrapperProvider));
    // Last in the chain: the community update service needs the serverless client, and through it
    // credentials, account, auth and settings.
    this.sessionHelperProvider = CachingProviders.cache(
        CommunityUpdateServiceFactory.create(module, serverlessClientProvider));
  }

  /**
   * The application gets only the service connector and the logger. Fetching the connector reaches
   * the widest set of dependencies in the class.
   */
  @SuppressWarnings("unchecked")
  public final ToolConnectApplication injectApplication(ToolConnectApplication instance) {
    ToolConnectApplicationInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolConnectApplicationInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  /**
   * Gets eight dependencies, second only to HomeActivity. It is the only target that receives the
   * AuthService directly, and one of two that receive the client wrapper directly.
   */
  @SuppressWarnings("unchecked")
  public final BottomSheet injectMembers(BottomSheet instance) {
    BottomSheetInjector.injectAccountRepository(instance, sessionProvider.get());
    BottomSheetInjector.injectAppSettings(instance, settingsProvider.get());
    BottomSheetInjector.injectClientWrapper(instance, clientWrapperProvider.get());
    BottomSheetInjector.injectAuthService(instance, authProvider.get());
    BottomSheetInjector.injectApiManager(instance, apiManagerProvider.get());
    BottomSheetInjector.injectDeviceRepository(instance, storeProvider.get());
    BottomSheetInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    BottomSheetInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  /**
   * Gets the API manager, stores, connector, settings and logger, plus the AddressCache and
   * LocationProvider pair that ToolLocationFragment also receives.
   */
  @SuppressWarnings("unchecked")
  public final ToolListFragment injectMembers(ToolListFragment instance) {
    ToolListFragmentInjector.injectApiManager(instance, apiManagerProvider.get());
    ToolListFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolListFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolListFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    ToolListFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolListFragmentInjector.injectAddressCache(instance, locationProvider.get());
    ToolListFragmentInjector.injectLocationProvider(instance, gpsProvider.get());
    return instance;
  }

  /**
   * The Repository comes from repository(), so each injection triggers its own
   * RepositoryFactory.provide call rather than reading a stored provider.
   */
  @SuppressWarnings("unchecked")
  public final HomeFragment injectMembers(HomeFragment instance) {
    HomeFragmentInjector.injectRepository(instance, repository());
    HomeFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  /**
   * The CognitoClient overrides forward to typed helpers and ignore their return value; the
   * helpers return the instance so callers holding the concrete type can chain.
   */
  @Override
  public void inject(ToolConnectApplication application) {
    injectApplication(application);
  }

  @Override
  public void inject(BottomSheet bottomSheet) {
    injectMembers(bottomSheet);
  }

  /**
   * The three shared ToolControlFragmentInjector calls run first, then the class's own injector.
   * The service connector is fetched and set twice, once through each injector.
   */
  @SuppressWarnings("unchecked")
  public final ToolOverviewFragment injectMembers(ToolOverviewFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolOverviewFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolOverviewFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolListFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(HomeFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(ToolOverviewFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(ToolModeFragment instance) {
    injectMembers(instance);
  }

  /**
   * Same shared trio as the other control fragments, then the mode injector adds the connector
   * again and the settings.
   */
  @SuppressWarnings("unchecked")
  public final ToolModeFragment injectMembers(ToolModeFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolModeFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolModeFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  /**
   * Shared trio plus the connector through the status injector; unlike the mode fragment, no
   * settings are injected.
   */
  @SuppressWarnings("unchecked")
  public final ToolStatusFragment injectMembers(ToolStatusFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolStatusFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolStatusFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the usage injector's connector; no settings.
   */
  @SuppressWarnings("unchecked")
  public final ToolUsageFragment injectMembers(ToolUsageFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolUsageFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolUsageFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the info injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final ToolInfoFragment injectMembers(ToolInfoFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolInfoFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolInfoFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then the lock injector sets the connector and the settings.
   */
  @SuppressWarnings("unchecked")
  public final ToolLockFragment injectMembers(ToolLockFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolLockFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolLockFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolLockFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the firmware injector's connector; no settings.
   */
  @SuppressWarnings("unchecked")
  public final ToolFirmwareFragment injectMembers(ToolFirmwareFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolFirmwareFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolFirmwareFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then the settings fragment's own injector adds the connector and AppSettings.
   */
  @SuppressWarnings("unchecked")
  public final ToolSettingsFragment injectMembers(ToolSettingsFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolSettingsFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolSettingsFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolSettingsFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then the speed injector adds the connector and settings.
   */
  @SuppressWarnings("unchecked")
  public final ToolSpeedFragment injectMembers(ToolSpeedFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolSpeedFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolSpeedFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolSpeedFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then the timer injector adds the connector and settings.
   */
  @SuppressWarnings("unchecked")
  public final ToolTimerFragment injectMembers(ToolTimerFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolTimerFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolTimerFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolTimerFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then the preset injector adds the connector and settings.
   */
  @SuppressWarnings("unchecked")
  public final ToolPresetFragment injectMembers(ToolPresetFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolPresetFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolPresetFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolPresetFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the battery injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final ToolBatteryFragment injectMembers(ToolBatteryFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolBatteryFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolBatteryFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then the alarm injector adds the connector and settings.
   */
  @SuppressWarnings("unchecked")
  public final ToolAlarmFragment injectMembers(ToolAlarmFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolAlarmFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolAlarmFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolAlarmFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the config injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final ToolConfigFragment injectMembers(ToolConfigFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolConfigFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolConfigFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the diagnostics injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final ToolDiagnosticsFragment injectMembers(ToolDiagnosticsFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolDiagnosticsFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolDiagnosticsFragment instance) {
    injectMembers(instance);
  }

  /**
   * Skips the shared ToolControlFragmentInjector calls and sets only the connector and logger
   * through its own injector.
   */
  @SuppressWarnings("unchecked")
  public final ToolPairingFragment injectMembers(ToolPairingFragment instance) {
    ToolPairingFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolPairingFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolPairingFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  /**
   * The splash screen gets the account repository and settings only, with no connector or device
   * store.
   */
  @SuppressWarnings("unchecked")
  public final SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivityInjector.injectAccountRepository(instance, sessionProvider.get());
    SplashActivityInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(HomeActivity homeActivity) {
    injectHomeActivity(homeActivity);
  }

  /**
   * Nine fields, the most of any target. repository() is called directly and again inside
   * createRepositoryHelper, so two Repository values are requested per injection.
   */
  @SuppressWarnings("unchecked")
  public final HomeActivity injectHomeActivity(HomeActivity instance) {
    HomeActivityInjector.injectAccountRepository(instance, sessionProvider.get());
    HomeActivityInjector.injectAppSettings(instance, settingsProvider.get());
    HomeActivityInjector.injectDeviceRepository(instance, storeProvider.get());
    HomeActivityInjector.injectRepository(instance, repository());
    HomeActivityInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    HomeActivityInjector.injectApiManager(instance, apiManagerProvider.get());
    HomeActivityInjector.injectRepositoryHelper(instance, createRepositoryHelper());
    HomeActivityInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    HomeActivityInjector.injectLocationProvider(instance, gpsProvider.get());
    return instance;
  }

  @Override
  public void inject(OneConnectApiManager oneConnectApiManager) {
    injectOneConnectApiManager(oneConnectApiManager);
  }

  /**
   * Fills the device store, client wrapper and location provider of a caller-supplied manager; the
   * auth service and app context given to ApiManagerFactory are not set here.
   */
  @SuppressWarnings("unchecked")
  public final OneConnectApiManager injectOneConnectApiManager(OneConnectApiManager instance) {
    OneConnectApiManager_MembersInjector.injectDeviceStore(instance, storeProvider.get());
    OneConnectApiManager_MembersInjector.injectToolConnectClientWrapper(instance, clientWrapperProvider.get());
    OneConnectApiManager_MembersInjector.injectGps(instance, gpsProvider.get());
    return instance;
  }

  /**
   * Besides the shared trio, the tracking injector sets the connector, settings and the logger
   * again, so the logger is fetched and set twice.
   */
  @SuppressWarnings("unchecked")
  public final ToolTrackingFragment injectMembers(ToolTrackingFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolTrackingFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolTrackingFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    ToolTrackingFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolTrackingFragment instance) {
    injectMembers(instance);
  }

  @SuppressWarnings("unchecked")
  public final ToolSecurityFragment injectMembers(ToolSecurityFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolSecurityFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolSecurityFragment instance) {
    injectMembers(instance);
  }

  /**
   * The three base calls that the control-fragment helpers repeat inline before their own
   * injector's calls.
   */
  @SuppressWarnings("unchecked")
  public final ToolControlFragment injectToolControlFragment(ToolControlFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolControlFragment toolControlFragment) {
    injectToolControlFragment(toolControlFragment);
  }

  /**
   * Shared trio, then the light-control injector adds the connector and settings.
   */
  @SuppressWarnings("unchecked")
  public final LightControlFragment injectMembers(LightControlFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    LightControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    LightControlFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(LightControlFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the alert-settings injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final AlertSettingsFragment injectMembers(AlertSettingsFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    AlertSettingsFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(AlertSettingsFragment instance) {
    injectMembers(instance);
  }

  /**
   * Dialog needs only the service connector.
   */
  @SuppressWarnings("unchecked")
  public final BleConnectDialog injectMembers(BleConnectDialog instance) {
    BleConnectDialogInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(BleConnectDialog bleConnectDialog) {
    injectMembers(bleConnectDialog);
  }

  /**
   * Like the connect dialog, this one receives only the service connector.
   */
  @SuppressWarnings("unchecked")
  public final SaveConfigDialog injectMembers(SaveConfigDialog instance) {
    SaveConfigDialogInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(SaveConfigDialog saveConfigDialog) {
    injectMembers(saveConfigDialog);
  }

  /**
   * Shared trio plus the schedule injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final ScheduleFragment injectMembers(ScheduleFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ScheduleFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ScheduleFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then its own injector adds the connector and settings.
   */
  @SuppressWarnings("unchecked")
  public final KitchenSinkDetailFragment injectMembers(KitchenSinkDetailFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    KitchenSinkDetailFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    KitchenSinkDetailFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(KitchenSinkDetailFragment kitchenSinkDetailFragment) {
    injectMembers(kitchenSinkDetailFragment);
  }

  /**
   * The country picker only reads settings, so no other provider is touched.
   */
  @SuppressWarnings("unchecked")
  public final CountryPickerActivity injectCountryPickerActivity(CountryPickerActivity instance) {
    CountryPickerActivityInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(CountryPickerActivity countryPickerActivity) {
    injectCountryPickerActivity(countryPickerActivity);
  }

  /**
   * Only settings are injected for the licence screen.
   */
  @SuppressWarnings("unchecked")
  public final EulaActivity injectEulaActivity(EulaActivity instance) {
    EulaActivityInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(EulaActivity EulaActivity) {
    injectEulaActivity(EulaActivity);
  }

  /**
   * Support screen: settings and logger, with no device or connector access.
   */
  @SuppressWarnings("unchecked")
  public final ToolSupportFragment injectMembers(ToolSupportFragment instance) {
    ToolSupportFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    ToolSupportFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolSupportFragment instance) {
    injectMembers(instance);
  }

  /**
   * Feedback screen: same settings and logger pair as the support fragment.
   */
  @SuppressWarnings("unchecked")
  public final ToolFeedbackFragment injectMembers(ToolFeedbackFragment instance) {
    ToolFeedbackFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    ToolFeedbackFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolFeedbackFragment instance) {
    injectMembers(instance);
  }

  /**
   * Region selection receives settings alone.
   */
  @SuppressWarnings("unchecked")
  public final RegionFragment injectMembers(RegionFragment instance) {
    RegionFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(RegionFragment instance) {
    injectMembers(instance);
  }

  /**
   * Sign-in flow gets settings and the logger; the account repository and auth are not injected
   * here.
   */
  @SuppressWarnings("unchecked")
  public final AuthenticationActivity injectAuthenticationActivity(AuthenticationActivity instance) {
    AuthenticationActivityInjector.injectAppSettings(instance, settingsProvider.get());
    AuthenticationActivityInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(AuthenticationActivity authenticationActivity) {
    injectAuthenticationActivity(authenticationActivity);
  }

  /**
   * Details fragment receives only settings.
   */
  @SuppressWarnings("unchecked")
  public final ToolDetailsFragment injectMembers(ToolDetailsFragment instance) {
    ToolDetailsFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolDetailsFragment instance) {
    injectMembers(instance);
  }

  /**
   * Settings only; like the authentication activity, it does not receive the auth service.
   */
  @SuppressWarnings("unchecked")
  public final SignInFragment injectMembers(SignInFragment instance) {
    SignInFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(SignInFragment instance) {
    injectMembers(instance);
  }

  /**
   * History screen: settings and logger.
   */
  @SuppressWarnings("unchecked")
  public final ToolHistoryFragment injectMembers(ToolHistoryFragment instance) {
    ToolHistoryFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    ToolHistoryFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolHistoryFragment instance) {
    injectMembers(instance);
  }

  /**
   * Registration fragment: settings and logger, unlike RegistrationActivity, which also gets the
   * account repository and connector.
   */
  @SuppressWarnings("unchecked")
  public final ToolRegistrationFragment injectMembers(ToolRegistrationFragment instance) {
    ToolRegistrationFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    ToolRegistrationFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolRegistrationFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the summary injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final ToolSummaryFragment injectMembers(ToolSummaryFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolSummaryFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolSummaryFragment instance) {
    injectMembers(instance);
  }

  /**
   * Manual screen receives settings alone.
   */
  @SuppressWarnings("unchecked")
  public final InstructionManualFragment injectMembers(InstructionManualFragment instance) {
    InstructionManualFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(InstructionManualFragment instance) {
    injectMembers(instance);
  }

  /**
   * Tips screen gets only the logger.
   */
  @SuppressWarnings("unchecked")
  public final ToolTipsFragment injectMembers(ToolTipsFragment instance) {
    ToolTipsFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolTipsFragment instance) {
    injectMembers(instance);
  }

  /**
   * Gets the store, connector and logger through its own injector rather than
   * ToolControlFragmentInjector.
   */
  @SuppressWarnings("unchecked")
  public final MeasurementListFragment injectMembers(MeasurementListFragment instance) {
    MeasurementListFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    MeasurementListFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    MeasurementListFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(MeasurementListFragment instance) {
    injectMembers(instance);
  }

  /**
   * Like the measurement list, but its injector also sets settings.
   */
  @SuppressWarnings("unchecked")
  public final MeasurementHomeFragment injectMembers(MeasurementHomeFragment instance) {
    MeasurementHomeFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    MeasurementHomeFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    MeasurementHomeFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    MeasurementHomeFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(MeasurementHomeFragment instance) {
    injectMembers(instance);
  }

  /**
   * Photo list needs only the logger.
   */
  @SuppressWarnings("unchecked")
  public final PhotoListFragment injectMembers(PhotoListFragment instance) {
    PhotoListFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(PhotoListFragment instance) {
    injectMembers(instance);
  }

  /**
   * Logger only.
   */
  @SuppressWarnings("unchecked")
  public final MeasurementHistoryFragment injectMembers(MeasurementHistoryFragment instance) {
    MeasurementHistoryFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(MeasurementHistoryFragment instance) {
    injectMembers(instance);
  }

  /**
   * Logger only.
   */
  @SuppressWarnings("unchecked")
  public final MeasurementUnitsFragment injectMembers(MeasurementUnitsFragment instance) {
    MeasurementUnitsFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(MeasurementUnitsFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(LDMHomeActivity toolHome) {
    injectLDMHomeActivity(toolHome);
  }

  /**
   * Settings, device store and connector; no logger is injected into this activity.
   */
  @SuppressWarnings("unchecked")
  public final LDMHomeActivity injectLDMHomeActivity(LDMHomeActivity instance) {
    LDMHomeActivityInjector.injectAppSettings(instance, settingsProvider.get());
    LDMHomeActivityInjector.injectDeviceRepository(instance, storeProvider.get());
    LDMHomeActivityInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  /**
   * Logger only, like the other photo screens.
   */
  @SuppressWarnings("unchecked")
  public final PhotoMarkupFragment injectMembers(PhotoMarkupFragment instance) {
    PhotoMarkupFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(PhotoMarkupFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(CreatePhotoMarkupActivity toolHome) {
    injectCreatePhotoMarkupActivity(toolHome);
  }

  /**
   * Same three fields as LDMHomeActivity plus the logger.
   */
  @SuppressWarnings("unchecked")
  public final CreatePhotoMarkupActivity injectCreatePhotoMarkupActivity(CreatePhotoMarkupActivity instance) {
    CreatePhotoMarkupActivityInjector.injectAppSettings(instance, settingsProvider.get());
    CreatePhotoMarkupActivityInjector.injectDeviceRepository(instance, storeProvider.get());
    CreatePhotoMarkupActivityInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    CreatePhotoMarkupActivityInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  /**
   * Logger only.
   */
  @SuppressWarnings("unchecked")
  public final PhotoDetailFragment injectMembers(PhotoDetailFragment instance) {
    PhotoDetailFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(PhotoDetailFragment instance) {
    injectMembers(instance);
  }

  /**
   * Help screen: settings and logger.
   */
  @SuppressWarnings("unchecked")
  public final ToolHelpFragment injectMembers(ToolHelpFragment instance) {
    ToolHelpFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    ToolHelpFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolHelpFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(MeasurementDetailActivity toolHome) {
    injectMeasurementDetailActivity(toolHome);
  }

  /**
   * Same four fields as CreatePhotoMarkupActivity: settings, store, connector and logger.
   */
  @SuppressWarnings("unchecked")
  public final MeasurementDetailActivity injectMeasurementDetailActivity(MeasurementDetailActivity instance) {
    MeasurementDetailActivityInjector.injectAppSettings(instance, settingsProvider.get());
    MeasurementDetailActivityInjector.injectDeviceRepository(instance, storeProvider.get());
    MeasurementDetailActivityInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    MeasurementDetailActivityInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(RegistrationActivity registrationActivity) {
    injectRegistrationActivity(registrationActivity);
  }

  /**
   * Gets the account repository, settings, connector and logger.
   */
  @SuppressWarnings("unchecked")
  public final RegistrationActivity injectRegistrationActivity(RegistrationActivity instance) {
    RegistrationActivityInjector.injectAccountRepository(instance, sessionProvider.get());
    RegistrationActivityInjector.injectAppSettings(instance, settingsProvider.get());
    RegistrationActivityInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    RegistrationActivityInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  /**
   * One of two targets, with ToolTrackingService, that fetch the community update service, and the
   * only screen that also gets the API manager, address cache and location provider together.
   */
  @SuppressWarnings("unchecked")
  public final ToolLocationFragment injectMembers(ToolLocationFragment instance) {
    ToolLocationFragmentInjector.injectApiManager(instance, apiManagerProvider.get());
    ToolLocationFragmentInjector.injectCommunityUpdateService(instance, sessionHelperProvider.get());
    ToolLocationFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolLocationFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolLocationFragmentInjector.injectAddressCache(instance, locationProvider.get());
    ToolLocationFragmentInjector.injectLocationProvider(instance, gpsProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolLocationFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(ToolTrackingService toolTrackingService) {
    injectToolTrackingService(toolTrackingService);
  }

  /**
   * Service gets the device store, community update service and location provider, with no
   * connector or logger.
   */
  @SuppressWarnings("unchecked")
  public final ToolTrackingService injectToolTrackingService(ToolTrackingService instance) {
    ToolTrackingServiceInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolTrackingServiceInjector.injectCommunityUpdateService(instance, sessionHelperProvider.get());
    ToolTrackingServiceInjector.injectLocationProvider(instance, gpsProvider.get());
    return instance;
  }

  /**
   * Receives only the device store.
   */
  @SuppressWarnings("unchecked")
  public final NetworkStateListener injectMembers(NetworkStateListener instance) {
    NetworkStateListenerInjector.injectDeviceRepository(instance, storeProvider.get());
    return instance;
  }

  @Override
  public void inject(NetworkStateListener instance) {
    injectMembers(instance);
  }

  /**
   * After the shared trio, the detector-list injector sets the device store and connector again
   * along with settings, so both are fetched and set twice.
   */
  @SuppressWarnings("unchecked")
  public final DetectorListFragment injectMembers(DetectorListFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    DetectorListFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    DetectorListFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    DetectorListFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(DetectorListFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then only settings through its own injector.
   */
  @SuppressWarnings("unchecked")
  public final DetectorSettingsFragment injectMembers(DetectorSettingsFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    DetectorSettingsFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(DetectorSettingsFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the laser-status injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final LaserStatusFragment injectMembers(LaserStatusFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    LaserStatusFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(LaserStatusFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then the laser-control injector adds the connector and settings.
   */
  @SuppressWarnings("unchecked")
  public final LaserControlFragment injectMembers(LaserControlFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    LaserControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    LaserControlFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(LaserControlFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then the laser-settings injector adds the connector and settings.
   */
  @SuppressWarnings("unchecked")
  public final LaserSettingsFragment injectMembers(LaserSettingsFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    LaserSettingsFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    LaserSettingsFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  @Override
  public void inject(LaserSettingsFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(PrivacyPolicyActivity privacyPolicy) {
    injectPrivacyPolicyActivity(privacyPolicy);
  }

  /**
   * The policy screen receives settings alone.
   */
  @SuppressWarnings("unchecked")
  public final PrivacyPolicyActivity injectPrivacyPolicyActivity(PrivacyPolicyActivity instance) {
    PrivacyPolicyActivityInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  /**
   * Shared trio, then the pairing injector sets the device store a second time.
   */
  @SuppressWarnings("unchecked")
  public final DetectorPairFragment injectMembers(DetectorPairFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    DetectorPairFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    return instance;
  }

  @Override
  public void inject(DetectorPairFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(RotaryLaserDiagnosticsContentFragment instance) {
    injectRotaryLaserDiagnosticsContentFragment(instance);
  }

  /**
   * Shared trio, then its own injector sets the logger again and adds settings.
   */
  @SuppressWarnings("unchecked")
  public final RotaryLaserDiagnosticsContentFragment injectRotaryLaserDiagnosticsContentFragment(RotaryLaserDiagnosticsContentFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    RotaryLaserDiagnosticsContentFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    RotaryLaserDiagnosticsContentFragmentInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  /**
   * Logger only.
   */
  @SuppressWarnings("unchecked")
  public final AboutFragment injectMembers(AboutFragment instance) {
    AboutFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(AboutFragment instance) {
    injectMembers(instance);
  }

  /**
   * Logger only; the language screen is not given settings here.
   */
  @SuppressWarnings("unchecked")
  public final LanguageFragment injectMembers(LanguageFragment instance) {
    LanguageFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(LanguageFragment instance) {
    injectMembers(instance);
  }

  /**
   * Logger only.
   */
  @SuppressWarnings("unchecked")
  public final LegalFragment injectMembers(LegalFragment instance) {
    LegalFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    return instance;
  }

  @Override
  public void inject(LegalFragment instance) {
    injectMembers(instance);
  }

  @Override
  public void inject(TermsOfUseActivity termsOfUse) {
    injectTermsOfUseActivity(termsOfUse);
  }

  /**
   * Settings only, matching the other legal-text activities.
   */
  @SuppressWarnings("unchecked")
  public final TermsOfUseActivity injectTermsOfUseActivity(TermsOfUseActivity instance) {
    TermsOfUseActivityInjector.injectAppSettings(instance, settingsProvider.get());
    return instance;
  }

  /**
   * Shared trio, then its own injector repeats the logger and device store.
   */
  @SuppressWarnings("unchecked")
  public final RotaryLaserDetailsFragment injectMembers(RotaryLaserDetailsFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    RotaryLaserDetailsFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    RotaryLaserDetailsFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    return instance;
  }

  @Override
  public void inject(RotaryLaserDetailsFragment instance) {
    injectMembers(instance);
  }

  /**
   * Logger and connector through its own injector, without the shared control-fragment trio.
   */
  @SuppressWarnings("unchecked")
  public final AddToolFragment injectMembers(AddToolFragment instance) {
    AddToolFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    AddToolFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(AddToolFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the drill-config injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final DrillConfigFragment injectMembers(DrillConfigFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    DrillConfigFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(DrillConfigFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio plus the live-config injector's connector only.
   */
  @SuppressWarnings("unchecked")
  public final ToolLiveConfigFragment injectMembers(ToolLiveConfigFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    ToolLiveConfigFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    return instance;
  }

  @Override
  public void inject(ToolLiveConfigFragment instance) {
    injectMembers(instance);
  }

  /**
   * Shared trio, then its own injector sets the device store again.
   */
  @SuppressWarnings("unchecked")
  public final RotarySettingsFragment injectMembers(RotarySettingsFragment instance) {
    ToolControlFragmentInjector.injectServiceConnector(instance, serviceConnectorProvider.get());
    ToolControlFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    ToolControlFragmentInjector.injectAnalyticsLogger(instance, trackerProvider.get());
    RotarySettingsFragmentInjector.injectDeviceRepository(instance, storeProvider.get());
    return instance;
  }

  @Override
  public void inject(RotarySettingsFragment instance) {
    injectMembers(instance);
  }

  /**
   * Collects the single required input, the AppModule, before the component is built.
   */
  public static final class Builder {
    public AppModule module;

    public Builder() {
    }

    /**
     * Passes the module to InjectionChecks.require before storing it. It returns this so calls can
     * be chained, and a later call replaces the stored module.
     */
    public Builder setModule(AppModule module) {
      InjectionChecks.require(module);
      this.module = module;
      return this;
    }

    /**
     * Each call constructs a new component, so two builds from one Builder share the module object
     * but wire separate provider sets.
     */
    public CognitoClient build() {
      // If setModule was never called the field is still null here; it goes to
      // InjectionChecks.requireSet with AppModule.class before any construction.
      InjectionChecks.requireSet(module, AppModule.class);
      return new ToolConnectComponent(module);
    }
  }
}
