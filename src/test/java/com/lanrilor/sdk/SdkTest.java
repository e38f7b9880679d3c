/*
 * Runs the device-management SDK, its broadcast receiver and its services under Robolectric, with
 * setUp installing an anchor app and recording that app's package as the enrolled one. Tests check
 * that binding to that anchor app fails and that a clear-data request is obeyed only when it is
 * local. They also check that the anchor app's removal clears the app's user data and that the
 * launcher icon can be hidden and restored. The enrolled-package preference serves as the test's
 * sign of a clear, since it reads empty once data is cleared.
 */
package com.lanrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.telsatix.toolconnect.LanriLorSDKIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.mdm.ShadowJobWorkQueue;
import stubs.mdm.SimulatedAnchorApp;
import unnamed.SdkManager;

/** The device-management SDK against a stand-in anchor app whose certificate it does not accept. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        SimulatedAnchorApp.install(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the enrolment is in place before any test runs; the
        // clear tests later watch this value drop to empty.
        prefs.edit().putString("awSdkEnrolledAnchorAppPkgName", SimulatedAnchorApp.PACKAGE).commit();
    }

    @After
    public void tearDown() {
        // SdkManager keeps its binding in static state, so unbinding here stops one test's binding
        // from reaching the next.
        SdkManager.unbind();
    }

    @Test
    public void initialisationAgainstAnUnknownAnchorAppEndsNotManaged() {
        // Initialisation must throw rather than bind, and the status code separates the refused
        // anchor app from the unbound case checked next.
        try {
            SdkManager.init(app);
            fail("an anchor app signed with another certificate must not be bound");
        } catch (LanriLorSDKException e) {
            assertEquals(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE, e.statusCode);
        }
        try {
            SdkManager.getInstance();
            fail("no instance without a bound anchor service");
        } catch (LanriLorSDKException e) {
            assertEquals(SDKStatusCode.SDK_BINDING_SERVICE_ERROR, e.statusCode);
        }
    }

    /**
     * Runs one start of the intent service, then idles the main looper so the AsyncTask's work
     * posted there is delivered.
     */
    private void runService(Intent intent) throws Exception {
        LanriLorSDKIntentService service = Robolectric.buildService(LanriLorSDKIntentService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // the clear request is handled by an AsyncTask
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Polls at most 200 times with a 5 ms sleep, about one second, until the enrolled package
        // is empty. It returns after that bound either way, so a refused request costs the full
        // second before the caller checks that the value is unchanged.
        for (int i = 0; i < 200 && prefs.getString("awSdkEnrolledAnchorAppPkgName", "").length() > 0; i++) {
            Thread.sleep(5);
        }
    }

    @Test
    public void theReceiverForwardsAClearRequestThatTheServiceRefusesWithoutAnAllowedToken() throws Exception {
        Intent broadcast = new Intent("com.lanrilor.sdk.BROADCAST").putExtra("message_type", "clear_app_data")
                .putExtra("message_token", "forged");
        // the app's start has bound BluetoothLeService
        shadowOf(app).clearStartedServices();
        // The receiver does not judge the token itself: it must forward the request to the intent
        // service, marked with need_clear_appdata, and leave the decision there.
        new AbstractSDKBroadcastReceiver().onReceive(app, broadcast);
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(LanriLorSDKIntentService.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(forwarded.getBooleanExtra("need_clear_appdata", false));

        // Not local and carrying only a forged token, so the service must leave the enrolment as
        // it was.
        runService(forwarded);
        assertEquals("not cleared", SimulatedAnchorApp.PACKAGE, prefs.getString("awSdkEnrolledAnchorAppPkgName", ""));

        // a local request (the anchor app was uninstalled) needs no token
        runService(new Intent().putExtra("message_type", "clear_app_data").putExtra("need_clear_appdata", true)
                .putExtra("is_local_broadcast", true));
        assertEquals("", prefs.getString("awSdkEnrolledAnchorAppPkgName", ""));
    }

    @Test
    @Config(shadows = ShadowJobWorkQueue.class)
    public void theEnrolledAnchorAppsRemovalClearsTheAppsData() {
        // WORK is a static list on the shadow, so it is emptied before the receiver queues into
        // it.
        ShadowJobWorkQueue.WORK.clear();
        new AbstractSDKBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED)
                .setData(Uri.fromParts("package", SimulatedAnchorApp.PACKAGE, null)));
        // the system runs the service's job with the work the receiver queued: the news of the removal, the clear request
        LanriLorSDKIntentService service = Robolectric.buildService(LanriLorSDKIntentService.class).create().get();
        // Each queued item must target the intent service, and handing them over in order is how
        // this test mimics the system running the job.
        for (Intent queued : ShadowJobWorkQueue.WORK) {
            assertEquals(LanriLorSDKIntentService.class.getName(), queued.getComponent().getClassName());
            service.onHandleWork(queued);
        }
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    /**
     * Starts AppIconHideService with nothing but an action, as another app would, and runs a
     * single start command.
     */
    private void startAsTheAnchorApp(String action) {
        Robolectric.buildService(AppIconHideService.class, new Intent(action)).create().startCommand(0, 1);
    }

    @Test
    public void theAnchorAppHidesTheLauncherIconAndItComesBackOnUnhideAndOnTheAnchorAppsRemoval() throws Exception {
        String pkg = app.getPackageName();
        PackageManager packageManager = app.getPackageManager();
        ComponentName launcher = new ComponentName(pkg, pkg + ".SplashActivity");
        // another app starts the service: it must be exported and ask for no permission that app lacks
        ServiceInfo declared = packageManager.getServiceInfo(new ComponentName(app, AppIconHideService.class), 0);
        // Exported with a null permission means any app can start the service without holding a
        // permission first.
        assertTrue(declared.exported);
        assertNull(declared.permission);

        // Hide must disable the SplashActivity component, and unhide must set it explicitly
        // enabled rather than back to default.
        startAsTheAnchorApp(pkg + ".HIDE_ICON");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(launcher));
        startAsTheAnchorApp(pkg + ".UNHIDE_ICON");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(launcher));

        // The icon is hidden again, and then the anchor app's removal alone must bring it back.
        startAsTheAnchorApp(pkg + ".HIDE_ICON");
        new AbstractSDKBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED)
                .setData(Uri.fromParts("package", SimulatedAnchorApp.PACKAGE, null)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(launcher));
    }
}
