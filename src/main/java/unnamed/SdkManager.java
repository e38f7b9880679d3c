/*
 * Connects the app to a service exported by a separate, signature-checked app and relays calls to
 * it. init stores the context, then bind picks a package (the enrolled one saved in shared
 * preferences first, then the AnchorAppRegistry list), finds its service class, binds, and waits
 * up to 30 seconds on a latch for anchorService to be set; getInstance and initLogging follow. All
 * connection state lives in static fields shared by every caller. Each instance method calls bind
 * first, then calls anchorService, decodes JSON replies with Gson and maps failures to
 * LanriLorSDKException through handleError and throwIfError. unbind clears the state, so init must
 * run again before further use.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SdkManager class handles the AnchorService connection validations. This class
 * also contains methods to interact with the Anchor service via AnchorServiceConnection.
 */
public final class SdkManager
{
    /**
     * Certificates of the anchor apps that are accepted for service binding.
     */
    public static final String[] anchorCertificates = new String[]
    { 
        "MIICUTCCAbqgAwIBAgIES2IHpTANBgkqhkiG9w0BAQUFADBtMRAwDgYDVQQGEwdVbmtub3duMRAwDgYDVQQIEwdVbmtub3duMRAwDgYDVQQHEwdVbmtub3duMREwDwYDVQQKEwhBaXJXYXRjaDEQMA4GA1UECxMHVW5rbm93bjEQMA4GA1UEAxMHVW5rbm93bjAeFw0xMDAxMjgyMTU0NDVaFw0zNzA2MTUyMTU0NDVaMG0xEDAOBgNVBAYTB1Vua25vd24xEDAOBgNVBAgTB1Vua25vd24xEDAOBgNVBAcTB1Vua25vd24xETAPBgNVBAoTCEFpcldhdGNoMRAwDgYDVQQLEwdVbmtub3duMRAwDgYDVQQDEwdVbmtub3duMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb6dXyXFztqu+0UJrhhQ5JejJokKxntGLeJ/IiTxJzXYMqe13slO8bh5bSvOOCfHTTSakOeaI5E1jBAgs0+5v0s90VGKBkAHk+85/XpfuJarf8q66w7aIAc5FtB12SYONLLdCJXSVooOwmWY8bL16OWFH+RHm/gDf1hwXX4dEMjQIDAQABMA0GCSqGSIb3DQEBBQUAA4GBAFeiL6z869Z8JVJvdNGOLC05GnozgceBbxdL9gAIJvW5jZ/J9wRYQiJijhiXG3mhDluhXkncqaT0IA8gjFyoYRosKL3S6FN6cT+o4XdfwXjWNGzfJ88jiOd12QaUOC8WAhxOMPr5jYYg72f1+a2jcNu9CawhsDWt4HEjSccI7t/M",

        "MIIDVTCCAj2gAwIBAgIEWsP6ujANBgkqhkiG9w0BAQsFADBbMQswCQYDVQQGEwJ1czELMAkGA1UECBMCZ2ExDDAKBgNVBAcTA2F0bDERMA8GA1UEChMIYWlyd2F0Y2gxDDAKBgNVBAsTA2RldjEQMA4GA1UEAxMHYW5kcm9pZDAeFw0xNTA1MDEyMDIzMjJaFw00MjA5MTYyMDIzMjJaMFsxCzAJBgNVBAYTAnVzMQswCQYDVQQIEwJnYTEMMAoGA1UEBxMDYXRsMREwDwYDVQQKEwhhaXJ3YXRjaDEMMAoGA1UECxMDZGV2MRAwDgYDVQQDEwdhbmRyb2lkMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvBxFngKwo5Mjeoj3V7Z3pfplXL/TGIfy0b3en9WefnPG/WMgOPA1pHWpZWeVLezB1YNvlVtZKAEt/3GJffOnrH78T8o6TmWek4BUpRllJpWCb1igzhjlIVXCkBRea4r4EHlDsKvrLZYR+NrisZWtkb7UJVgIr3qn2RAraHVP82uPDj9twVvto1ICNao0znCGNlGbZbnlTTNzHMEUSzbJS/dwk2FLl+8bh9xDwvT6O2DguvbssZHxi1LmAdsXGiV53oSFEYj1rdYzJXPy36t5ozb9LTukcVo3LKwwqx8lZoXWT3IDk2Lm7A9sP09pt05TjutfxRIhY51mhxsnV4zYmQIDAQABoyEwHzAdBgNVHQ4EFgQUxYhKWryVx5HUALSLxmYJWNdhMk4wDQYJKoZIhvcNAQELBQADggEBAKm9NVEH2O0pTFG0ODGZAvqBcOZ5eKArJaGa/VEXjBVXMoQL5ahyftpHAbha89YA8fMOi/pivHq0vAhpqr9pJaeXnyDQtDN4NkzVLCeEqor9H/XKA2PJt9Q2I1yUbhK6Mj3xqie6oHvuz0ObaZ41ivz+3QsIoPRBNmxVolox73yc3okxnRIon6K1v8bpRqanzwcYVoPRBfAXqZuFbwandEvMrf1dM9d80BX//C7OVdCpagMX+oHCOD3XIoRQWenTMFW7A1y19YVHDmpkP7iXV3ihnHsXoqmDheudEe0XonfjVJQ1nuYYhZJbg6+dUxB7h7Hl8x88yXRtY3f7fAZPICg=",

        "MIICtDCCAZygAwIBAgIET1opTDANBgkqhkiG9w0BAQUFADAcMRowGAYDVQQDExFBaXJXYXRjaCBBaXJXYXRjaDAeFw0xMjAzMDkxNjAxMTZaFw0zOTA3MjYxNjAxMTZaMBwxGjAYBgNVBAMTEUFpcldhdGNoIEFpcldhdGNoMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhyHNobIB9VU45Eu/MoL/Hq6M7kyBueeaxy5qXdSRyemY38DiPDoMo2gZaw5+O7keHfWMDYcb2pxPoG0aDwho30X/qhtxYYffY30/OSJN/bXSOTMZOGXxahgsNyWcmvYX2LG+K12Bqybn8eGBLxUKR2O9aItZ79JBkXYBs69Ow3S143WA4AUfx7nwf29nOTVBW0m4vANS1gSpLJdhTxm+xUY17yrqsRAjnqFMHRAmRV+HWLfatc2gpTkFCYR33ih8zFHJcDynHNQlAzNdmS/gcjZShzSL8NO9Wayins4oMl2AE1PsubnzlQrxx8D5A5Bkp0vMFPn0NQHVPd6Ce2fDOwIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQAx7/dj+fMc7q39FrqfeeliTxT9gh0byX0U5aIVYryTuKVZAHczS6hTppax3XLAM/IRD78aQjgJPdYz+i3+/xxnvgWTU+d7Q9oHMfmsvXdObwN80oYF2mNnAbGh6S0g+DPxDG9xbthWS9RGvQwwAk/RCJq9yDo5B2hlj2hw+o8Gz4jP9gZZBdQCQlLIQ9Tr92DAa/NkeOHVkM11uTlLYKpcdLkklTe/nzHDSyDw8N94iW2kMaw0NTiiFdsdu3geC6+OkXjcsvynL+vxcm70+QjLiTI6wceW1UcLa4WA41c9OrV9pljCrS4M5cELcbWm5raCbw/nEhTrebdsGTn9Qgzn"
    };
    
    // Last status code stored through setLastStatus.
    public static int lastStatus = 0;
    /**
     * Remote interface for the bound service; bind treats a non-null value as already connected,
     * and unbind resets it to null.
     */
    public static LanriLorSdkService anchorService = null;
    public static SdkManager instance = null;
    public static Context context = null;
    /**
     * Made fresh with a count of one by each bind attempt and reset to null after the wait in bind
     * returns, whether or not it timed out.
     */
    public static CountDownLatch bindLatch = null;
    /**
     * Package chosen by the most recent bind; null or empty when no installed package passed the
     * checks in findBindingPackage.
     */
    public static String anchorPackage = null;
    /**
     * The same connection object is passed to bindService and unbindService, which the platform
     * needs in order to match the unbind to the earlier bind.
     */
    public static ServiceConnection serviceConnection = new AnchorServiceConnection();
    /**
     * Set only after bindService returned true, so unbind skips unbindService when no binding was
     * ever made.
     */
    private static boolean serviceBound = false;
    public static IBinder.DeathRecipient deathRecipient = new BinderDeathRecipient();

    public static Context getContext() {
        return context;
    }

    public static CountDownLatch getBindLatch() {
        return bindLatch;
    }

    public static String getAnchorPackage() {
        return anchorPackage;
    }

    public static IBinder.DeathRecipient getDeathRecipient() {
        return deathRecipient;
    }
    
    /**
     * Check if the anchorService is connected. Tries to connect to the service
     * if not connected.
     * 
     * @throws com.lanrilor.sdk.LanriLorSDKException
     */
    public static void bindIfNeeded() throws LanriLorSDKException {
        // Delegates straight to bind, which itself returns at once when anchorService is already
        // set.
        bind();
    }
    
    /**
     * Synchronized on the class, so a second caller waits here for the whole bind, up to the 30
     * second wait, and then returns early once anchorService is set.
     */
    public static synchronized void bind() throws LanriLorSDKException {
        if (context == null) {
            // Whether bind stops here depends on throwIfError, which throws only when the code's
            // a() value is zero or less.
            throwIfError(SDKStatusCode.SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT);
        }
        if (anchorService != null) {
            return;
        }

        boolean result = false;
        // A new latch is created before bindService, so the wait below starts from a count of one
        // for this attempt only.
        bindLatch = new CountDownLatch(1);

        anchorPackage = findBindingPackage(context);
        if (anchorPackage == null || anchorPackage.isEmpty()) {
            Log.e("LanriLorSDK", "Error in retrieving the AnchorApp. Binding Failed!!");
            throwIfError(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        
        // The class comes from matching the package against services that answer the SDK service
        // intent action.
        String className = findServiceClass(anchorPackage);
        if (className == null || className.isEmpty()) {
            Log.e("LanriLorSDK", "Error in retrieving the Classname for binding. Binding Failed!!");
            throwIfError(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        
        // An explicit component intent targets exactly the chosen package and class.
        Intent intent = new Intent().setComponent(new ComponentName(
                anchorPackage, className));
        try {
            // BIND_AUTO_CREATE asks the platform to start the service if it is not running; a
            // false result means nothing could be bound.
            result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException sec) {
            // A SecurityException leaves result false, so the denial is reported below as service
            // not available.
            Log.e("LanriLorSDK", "This application does not have permission to bind to AnchorSDK Service.");
        }
        if (!result) {
            throwIfError(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        } else {
            // Marked bound before the wait, so unbind still calls unbindService if the wait times
            // out.
            serviceBound = true;
            try {
                // await returns false on timeout rather than throwing; an interrupt goes to
                // handleError, and either way the null check below decides the outcome.
                bindLatch.await(30000L,
                        TimeUnit.MILLISECONDS);
                bindLatch = null;
            } catch (Exception e) {
                handleError(e,
                        SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
            }
            // Covers a timeout or a connection callback that never set anchorService.
            if (anchorService == null) {
                throwIfError(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
            }
        }
    }

    /**
     * unbindService is called only when context is set and bindService succeeded. Errors from it are
     * logged and not rethrown. All static state is then cleared, so getInstance() throws until
     * init() runs again. Always returns true.
     */
    public static synchronized boolean unbind() {
        if (context != null && serviceBound) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                Log.e("SDKManager", "", e);
            }
        }
        // With context cleared, a later bind fails the context check until init stores a new one.
        context = null;
        anchorService = null;
        serviceBound = false;
        instance = null;
        return true;
    }

    /**
     * Lazily creates the single instance; it requires both context and a connected anchorService,
     * so it only succeeds after a successful bind.
     */
    public static synchronized SdkManager getInstance()
            throws LanriLorSDKException {

        if (context == null || anchorService == null) {
            throw new LanriLorSDKException(
                    SDKStatusCode.SDK_BINDING_SERVICE_ERROR);
        }

        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Runs its body once per process, as guarded by LogUtil.isInitialized; it reads instance, so
     * it must follow getInstance, as init arranges.
     */
    public static void initLogging() {

        if (LogUtil.isInitialized()) {
            return;
        }
        LogUtil.init(context);

        try {
            // getLoggingSettings binds if needed and parses the service's JSON reply.
            LoggingSettings settings = instance.getLoggingSettings();
            if (settings.isLoggingEnabled()) {
                LogUtil.setLogLevel(settings.getLogLevel());
            } else {
                LogUtil.setLogLevel(7);
            }

            // The boolean result is ignored here; only errors from the call reach the catch below.
            instance.checkPolicy("LoggingSettingsV2");

        } catch (LanriLorSDKException e) {
            // Failures are logged and swallowed, so init still succeeds; LogUtil is already
            // initialized, so later calls skip the settings fetch entirely.
            Log.e("LanriLorSDK",
                    "LanriLorSDKException during initialising logging PG");
        }
    }

    /**
     * Retrieve the ProfileResponse object associated with the user.
     * @throws LanriLorSDKException
     */
    public ProfileResponse getProfileResponse() throws LanriLorSDKException {

        bind();
        ProfileResponse profileResponse = null;
        String profile = null;
        try {
            // The service's string reply is expected to be JSON that Gson maps onto
            // ProfileResponse.
            profile = anchorService.getAuthToken();
            if (profile != null) {
                profileResponse = new Gson().fromJson(profile,
                        ProfileResponse.class);
            }
        } catch (Exception e) {
            handleError(e,
                    SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        // Also catches a reply that Gson turns into null, such as an empty string, not only a null
        // reply.
        if (profileResponse == null || profile == null) {
            throwIfError(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return profileResponse;
    }

    /**
     * Get the SDK bundle to configure your App.
     * 
     * @return A bundle mapping SDK flags and keys to their values
     */
    public Bundle getSdkBundle()
            throws LanriLorSDKException {

        // Bundle.EMPTY survives only if the remote call fails and handleError returns without
        // throwing; a null from the service is returned as is.
        Bundle bundle = Bundle.EMPTY;
        bind();
        try {
            bundle = anchorService.getConfigBundle();
        } catch (Exception e) {
            handleError(e,
                    SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return bundle;
    }

    /**
     * Retrieve the PolicyResponse object associated with the user
     */
    public PolicyResponse getPolicyResponse() throws LanriLorSDKException {

        bind();
        PolicyResponse policyResponse = null;
        String policy = null;
        try {
            // The reply is parsed as JSON into PolicyResponse, with the same empty-reply rule as
            // getProfileResponse.
            policy = anchorService.getUserName();
            if (policy != null) {
                policyResponse = new Gson().fromJson(policy,
                        PolicyResponse.class);

            }
        } catch (Exception e) {
            handleError(e,
                    SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (policyResponse == null || policy == null) {
            throwIfError(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return policyResponse;
    }

    /**
     * Retrieve the LoggingSettings object from the anchor service
     */
    public LoggingSettings getLoggingSettings()
            throws LanriLorSDKException {

        bind();
        LoggingSettings loggingSettings = null;
        String loggingSettingsStr = null;
        try {
            // The string reply is parsed as JSON into LoggingSettings.
            loggingSettingsStr = anchorService
                    .getSdkVersion();

            if (loggingSettingsStr != null) {
                loggingSettings = new Gson().fromJson(
                        loggingSettingsStr, LoggingSettings.class);

            }
        } catch (Exception e) {
            handleError(e,
                    SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (loggingSettings == null || loggingSettingsStr == null) {
            throwIfError(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return loggingSettings;
    }

    /**
     * @return the token reported by the anchor service
     * @throws LanriLorSDKException if the service is unavailable or returns nothing
     */
    public String getToken() throws LanriLorSDKException {

        bind();
        String token = null;
        try {
            token = anchorService.getDeviceToken();
        } catch (Exception e) {
            handleError(e,
                    SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        // A null token is reported as an empty response; an empty string is returned unchanged.
        if (token == null) {
            throwIfError(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE);
        }
        return token;
    }

    /**
     * Retrieve the SDKProfile. Returns a zero length string if fetching the profile fails. 
     * @throws com.lanrilor.sdk.LanriLorSDKException
     */
    public String getSdkProfile()throws LanriLorSDKException {
        
        bind();
        // Only a RemoteException falls back to this empty string; other exceptions propagate, and
        // a null reply from the service is returned as null.
        String sdkProfileData = "";
        try {
            sdkProfileData = anchorService.getAccountName();
            Log.i("LanriLorSDK", "SDK Profile: " + sdkProfileData);
            
        } catch (RemoteException re) {
            Log.e("LanriLorSDK", "Error fetching SDK profile: ", re);
        }
        return sdkProfileData;
    }
    
    /**
     * Asks the anchor service whether the enrolled device is compliant.
     * 
     * @throws com.lanrilor.sdk.LanriLorSDKException
     */
    public boolean isEnabled() throws LanriLorSDKException {

        bind();
        // Stays false when the call fails and handleError returns without throwing.
        boolean isCompliant = false;
        try {
            isCompliant = anchorService.isCompliant();
        } catch (Exception e) {
            handleError(e,
                    SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return isCompliant;
    }

    /**
     * Sends the collected diagnostic data to AnchorApp.
     * @return true if the anchor app reports success
     */
    public boolean uploadDiagnosticData() throws LanriLorSDKException {
        bind();
        // Starting from the fail code means a failure before the remote call assigns a value ends
        // in the final return false, not in the error branch.
        int response = SDKStatusCode.SDK_RES_FAIL.a();
        try {
            Log.i("LanriLorSDK", "Fetching the application data for diagnostic logs");
            // An empty string is sent when no AppDataSource instance exists.
            String appData =  AppDataSource.getInstance() != null ? AppDataSource.getInstance().getAppData() : "";
            response = anchorService.removeProfile( appData );
            Log.i("LanriLorSDK",
                    "Result of sending the application data logs to anchor app : " + 
                            (response == SDKStatusCode.SDK_RES_SUCCESS.a() ? "SUCCESS!!!": "FAIL!!"));
            if (response == SDKStatusCode.SDK_RES_SUCCESS.a()) {
                return true;
            }
            if (response == SDKStatusCode.SDK_RES_FAIL.a()) {
                return false;
            }
        } catch (Exception e) {
            handleError(e,
                    SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        
        // Codes below the fail code are mapped back to a status with SDKStatusCode.a(int) and
        // passed to throwIfError; codes above it that are not success fall through to false.
        if (response < SDKStatusCode.SDK_RES_FAIL.a()) {
            throwIfError(SDKStatusCode.a(response));
        }
        return false;
    }

    /**
     * Sends the collected application logs to AnchorApp. 
     * @return true if the anchor app reports success
     */
    public boolean uploadApplicationLogs() throws LanriLorSDKException {
        bind();
        int response = SDKStatusCode.SDK_RES_FAIL.a();
        ParcelFileDescriptor pfd = null;
        try {
            Log.i("LanriLorSDK", "Fetching the application logs");
            // A null descriptor returns false without calling the service; the finally block still
            // runs, but has nothing to close.
            pfd = LogUtil.getLogFileDescriptor();
            if (pfd == null) {
                Log.i("LanriLorSDK", "pfd is null, returning false");
                return false;
            }
            if(LogUtil.isCapturing()) {
                // Capturing is switched off before the log file is handed to the service.
                LogUtil.setCapturing(false);
            }
            response = anchorService.installPackage(pfd);
            Log.i("LanriLorSDK",
                    "Result of uploading the application logs to anchor app : "
                            + (response == SDKStatusCode.SDK_RES_SUCCESS.a() ? "SUCCESS!!!" : "FAIL!!"));
            if (response == SDKStatusCode.SDK_RES_SUCCESS.a()) {
                return true;
            }
            if (response == SDKStatusCode.SDK_RES_FAIL.a()) {
                return false;
            }
        } catch (Exception e) {
            handleError(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        } finally {
            // Runs on every exit, including the early returns and an exception rethrown by
            // handleError, so the descriptor is closed each time it was opened.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    Log.e("LanriLorSDK", "Exception while closing pfd during upload application logs");
                }
            }
        }
        
        // Same mapping of low codes to exceptions as in uploadDiagnosticData.
        if (response < SDKStatusCode.SDK_RES_FAIL.a()) {
            throwIfError(SDKStatusCode.a(response));
        }
        return false;
    }

    
    /**
     * Returns the stored value so callers can record and use the code in one expression.
     */
    public static int setLastStatus(final int errorCode) {
        lastStatus = errorCode;
        return lastStatus;
    }
    
    public static String getEnrolledPackage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no enrolled package was ever saved.
        return prefs.getString("awSdkEnrolledAnchorAppPkgName", "");
    }

    /**
     * Init and returns an instance of the SdkManager. You can now bind to
     * AnchorService and use it to perform services.
     * 
     * @param context1
     *            The context of your application
     * @return The instance of SdkManager. You can now bind to
     *         AnchorService and use it to perform services.
     * @throws com.lanrilor.sdk.LanriLorSDKException
     */
    public static synchronized SdkManager init(Context context1)
            throws LanriLorSDKException {
        // The context is stored first because bind checks it; bind, then getInstance, then
        // initLogging is required, since getInstance needs anchorService and initLogging reads
        // instance.
        context = context1;
        bind();
        getInstance();
        initLogging();
        return instance;
    }

    /**
     * Disconnects from the AnchorApp service and returns a new instance of the
     * SdkManager. You can now bind to AnchorApp service and use it to
     * perform services.
     * 
     * @param context
     *            The context of your application.
     * @return The instance of SdkManager. You can now bind to
     *         AnchorApp service and use it to perform services.
     * @throws com.lanrilor.sdk.LanriLorSDKException
     */
    public static synchronized SdkManager reinit(
            final Context context)
            throws LanriLorSDKException {

        // Clearing all state first makes init bind from scratch, to whatever package
        // findBindingPackage now picks.
        unbind();
        return init(context);
    }

    /**
     * Reads the static context rather than a parameter, so context must be set before this is
     * called.
     */
    public static String findServiceClass(final String bindingPackageName) {
        String className = null;
        Intent serviceIntent = new Intent("com.lanrilor.sdk.ILanriLorSDKService");
        List<ResolveInfo> resolveInfo = context.getPackageManager()
                .queryIntentServices(serviceIntent, PackageManager.GET_SERVICES);

        if (resolveInfo == null || resolveInfo.size() < 1) {
            Log.e("LanriLorSDK", "resolveInfo is null or empty! No Anchor package found!!");
        } else {
            // Look for the SDK service that belongs to the binding package
            for (ResolveInfo config : resolveInfo) {
                Log.v("LanriLorSDK", "Found Anchor package : " + config.serviceInfo.packageName);
                // Matching ignores case, and the first matching service in the platform's list
                // wins; no match leaves className null and bind then fails.
                if (bindingPackageName.equalsIgnoreCase(config.serviceInfo.packageName)) {
                    Log.d("LanriLorSDK", "Anchor package matches the bindingPackageName.");
                    className = config.serviceInfo.name;
                    break;
                }
            }
        }
        return className;
    }

    public boolean isAllowed(String policyUrl) throws LanriLorSDKException {
        bind();
        int res = 0;
        boolean isAllowed = false;

        try {
            // Any exception is logged and turned into false here rather than thrown.
            res = anchorService.unregisterApp(policyUrl);
        } catch (Exception e1) {
            LogUtil.logError(e1.getMessage(), e1);
            return false;
        }

        // Allowed when the URL is null and the reply is 0, or for any URL when the reply is 1; for
        // example, a non-null URL with reply 0 gives false.
        if (policyUrl == null && res == 0) {
            isAllowed = true;
        } else if (res == 1) {
            isAllowed = true;
        }
        return isAllowed;
    }

    public boolean checkPolicy(String policyName)
            throws LanriLorSDKException {

        bind();
        boolean isSupported = false;
        try {
            // Stays false when the call fails and handleError returns without throwing.
            isSupported = anchorService.isSupported(policyName);
        } catch (Exception e) {
            handleError(e,
                    SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return isSupported;
    }


    public static boolean isEnrolledPackage(Context context, String packageName) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String enrolledAnchorApp = prefs.getString("awSdkEnrolledAnchorAppPkgName", "");
        // Compares while ignoring case against the stored value, which is empty when nothing was
        // saved.
        return packageName.equalsIgnoreCase(enrolledAnchorApp);
    }


    /**
     *  This method will check for installed anchor applications with service for binding.
     */
    public static String findBindingPackage(Context context) {

        // The previously enrolled package is tried first and is kept only if it is installed and
        // its signature matches one of anchorCertificates.
        String anchorApp = getEnrolledPackage(context);
        
        if (!TextUtils.isEmpty(anchorApp)) {

            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // which sends control to the catch below.
                context.getPackageManager().getPackageInfo(anchorApp, PackageManager.GET_ACTIVITIES);
                Log.d("LanriLorSDK", "Enrolled anchor app is present, using same package: " + anchorApp + " for service binding");
                //Verify the certificate of app and proceed..
                boolean valid = SignatureVerifier.verify(anchorApp, context,anchorCertificates);
                // A failed signature check also falls through to the registry list below.
                if(valid){
                    return anchorApp;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Previous enrolled anchor app package is not present, try the other anchor apps in the list
                Log.d("LanriLorSDK",
                        "Previous enrolled anchor package is not present, trying with anchor app packages list");
            }
        }
        // No usable enrolled app: iterate the list and check for an installed, verified anchor app
        for (int i = 0; i < AnchorAppRegistry.packageNames.length; i++) {
            try {

                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(AnchorAppRegistry.packageNames[i], PackageManager.GET_ACTIVITIES);

                if (packageInfo != null) {
                    boolean valid = SignatureVerifier.verify(AnchorAppRegistry.packageNames[i], context,anchorCertificates);
                    if(valid){
                        Log.i("LanriLorSDK",
                            AnchorAppRegistry.appNames[i]
                                    + " is installed. Returning "
                                    + AnchorAppRegistry.appNames[i]
                                    + " as the Binding Package");
                        return AnchorAppRegistry.packageNames[i];
                    }

                }
            } catch (PackageManager.NameNotFoundException e) {

                String str = AnchorAppRegistry.appNames[i] + " is not installed on device.";
                // Every entry except the last also names the next app to be tried in the log
                // message.
                if (i != AnchorAppRegistry.packageNames.length - 1) {
                    str += " Searching for " + AnchorAppRegistry.appNames[i + 1] + " now";
                }
                Log.i("LanriLorSDK", str);
            }
        }
        Log.i("LanriLorSDK",
                "Agent and Workspace, neither is installed. Returning null as the binding Package");
        // A null result makes bind fail with service not available.
        return null;
    }
    
    public static void throwIfError(SDKStatusCode status)
            throws LanriLorSDKException {
        // Only codes whose a() value is zero or less throw; for example, a code with a() of 1
        // returns silently.
        if (status.a() <= 0) {
            Log.e("LanriLorSDK", status.b());
            throw new LanriLorSDKException(status);
        }
    }

    public static void handleError(Exception e, SDKStatusCode defaultStatus)
            throws LanriLorSDKException {
        // Logs the cause, then throws only if defaultStatus is an error code, as defined by
        // throwIfError.
        Log.e("SDKManager", "", e);
        throwIfError(defaultStatus);
    }
}
