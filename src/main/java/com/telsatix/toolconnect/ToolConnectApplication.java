/*
 * Application class that sets up app-wide services at process start and holds shared state.
 * onCreate initializes monitoring and the Cognito client, which SplashActivity uses for injection.
 * It then starts connectivity monitoring, analytics and a non-exported broadcast receiver, and
 * sets up the notification icon, the version string and the image loader. Last, it publishes
 * itself in instance. Static fields carry contexts, the icon and the deep-link values set by
 * SplashActivity; instance fields hold user and credential values set through plain setters.
 */
package com.telsatix.toolconnect;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.htas.utils.Types;
import com.telsatix.toolconnect.trackingservice.ToolTrackingService;
import com.quarirex.toolbox.Foreground;

import java.util.Arrays;

import javax.inject.Inject;

import unnamed.Analytics;
import unnamed.AnalyticsLogger;
import unnamed.AppInitializer;
import unnamed.AppLaunchReceiver;
import unnamed.CognitoClient;
import unnamed.ServiceClient;
import unnamed.ConnectivityChecker;
import unnamed.DiskCacheConfig;
import unnamed.ImageLoader;
import unnamed.ImageLoaderConfig;
import unnamed.MemoryCacheConfig;
import unnamed.Monitoring;

public class ToolConnectApplication extends Application {
    @Inject
    public ServiceConnector bleServiceConnector;

    @Inject
    public AnalyticsLogger serviceLocator;

    /**
     * Created during field initialization, before onCreate runs, and registered in onCreate.
     */
    public BroadcastReceiver appReceiver = new AppLaunchReceiver(this);
    public CognitoClient cognitoClient;
    public String userId;
    public String cognitoId;
    public boolean ready;
    public String appVersion;
    public String credential;
    public String sessionToken;
    public NotificationManager notificationManager;
    public Uri ringtoneUri;
    public static Bitmap notificationIcon;
    public static ToolConnectApplication instance;
    /**
     * sharedContext is set at the start of onCreate so initNetworking can build its disk cache
     * from it. appContext is set later and holds the same application context.
     */
    public static Context sharedContext;
    public static Context appContext;
    public static String deepLinkMac;
    public static String deepLinkItemId;

    public static Bitmap getNotificationIcon() {
        return notificationIcon;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ImageLoader getInstanceManager() {
        return ImageLoader.getInstance();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sharedContext = getApplicationContext();
        AppInitializer.init(this);
        Foreground.init(this);
        initLogging();
        // initCognitoClient must run before initServiceClient, which calls into the client it
        // creates.
        initCognitoClient();
        initServiceClient();
        initConnectivity();

        appContext = getApplicationContext();
        new Analytics.LoggerConfigBuilder()
                .withLogEnabled(false)
                .build(this,getString(R.string.default_tracker_name));

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        IntentFilter intentFilter = new IntentFilter("toolconnect.ble.actioncom.telsatix.toolconnect");
        intentFilter.setPriority(0);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        registerReceiver(appReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
        loadAppVersion();
        initNetworking();
        // Assigned last, so getInstance returns null until onCreate has finished.
        instance = this;
    }

    /**
     * Cancels every notification this app has posted.
     */
    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }

    /**
     * Builds "versionName (Build versionCode)", for example "2.1 (Build 45)". If the package
     * lookup fails, the finally block still stores "N/A".
     */
    public void loadAppVersion() {
        PackageInfo pInfo;
        String version = "N/A";

        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            int buildnum = pInfo.versionCode;
            version = pInfo.versionName + " (Build " + buildnum + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        finally {
            appVersion = version;
        }
    }

    public final void initConnectivity() {
        ConnectivityChecker checker = ConnectivityChecker.getInstance(this);
        checker.startMonitoring();
    }

    public final void initLogging() {
        Monitoring.init(this);
        // Monitoring runs in production mode regardless of build type.
        Monitoring.setAppMode(Types.AppMode.PROD);
    }

    /**
     * Configures the ImageLoader singleton once, with a disk cache on sharedContext, a memory
     * cache, ten loader threads at priority 1 and one cached size per image in memory.
     * getInstanceManager returns this singleton.
     */
    public final void initNetworking() {
        // Create global configuration and initialize ImageLoader with this config
        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig.ImageLoaderConfigBuilder(getApplicationContext())
                .diskCache(new DiskCacheConfig(sharedContext))
                .threadPoolSize(10)
                .threadPriority(1)
                .denyMultipleSizesInMemory()
                .writeDebugLogs()
                .memoryCache(new MemoryCacheConfig())
                .build();

        ImageLoader.getInstance().init(imageLoaderConfig);
    }

    public final void initCognitoClient() {
        cognitoClient = CognitoClient.CognitoClientFactory.create(this);
    }

    public final void initServiceClient() {
        cognitoClient.injectApplication(this);
    }

    public static ToolConnectApplication getInstance() {
        return instance;
    }

    /**
     * Returns true when the country_codes array is empty. Otherwise it takes the network country
     * code, falling back to the locale's country when that code is null or shorter than two
     * characters. It then lowercases the code and looks it up, so a locale country of "DE" becomes
     * "de" and must appear in that form.
     */
    public static boolean isCountrySupported(Context context) {
        String current;
        String[] supportedCountryCodes = context.getResources().getStringArray(R.array.country_codes);

        if(supportedCountryCodes.length == 0){
            return true;
        }

        TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        current = teleMgr.getNetworkCountryIso();

        if (current == null || current.length() < 2) {
            current = context.getResources().getConfiguration().locale.getCountry();
        }

        return Arrays.asList(supportedCountryCodes).contains(current.toLowerCase());
    }

    /**
     * getServiceClient and getComponent both return the same cognitoClient, cast from the
     * context's application, so they only work after initCognitoClient has run.
     */
    public static ServiceClient getServiceClient(Context context) {
        return ((ToolConnectApplication) context.getApplicationContext()).cognitoClient;
    }

    public static CognitoClient getComponent(Context context) {
        return ((ToolConnectApplication) context.getApplicationContext()).cognitoClient;
    }

    public boolean isTrackingServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Matches running services by class name; Integer.MAX_VALUE asks for the full list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ToolTrackingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * ready is false until setReady(true) is called; nothing in onCreate sets it.
     */
    public boolean isReady() {
        return ready;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCognitoId(String cognitoId) {
        this.cognitoId = cognitoId;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setCredential(String credential) {
        // Logs only a fixed marker, not the credential value.
        Log.d("AWSDK",">> SETTING CREDENTIALS 2");
        this.credential = credential;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getAppUserId() {
        return userId;
    }

    public String getCognitoId() {
        return cognitoId;
    }

    public String getCredential() {
        return credential;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public static Uri getRingtoneUri (ToolConnectApplication application) {
        return application.ringtoneUri;
    }
}
