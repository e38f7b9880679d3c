/*
 * Checks three start-up pieces under Robolectric: AnalyticsTracker's per-install user id,
 * ConnectivityChecker's response to network callbacks, and AppInitializer's busy state and its
 * location-based service need. Each test first clears the relevant class's static field, so state
 * left by earlier tests does not carry over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/** What ToolConnectApplication sets up before the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void analyticsKeepOneUserIdPerInstall() {
        // Clearing the static id makes the constructor produce one. The second construction below
        // must restore that same id rather than make a new one, so the id persists somewhere
        // beyond the static field.
        AnalyticsTracker.guid = null;
        new AnalyticsTracker(app);
        String id = AnalyticsTracker.guid;
        assertNotNull(id);
        assertEquals(id, FirebaseAnalytics.getInstance(app).userId);
        assertTrue(FirebaseAnalytics.getInstance(app).collectionEnabled);

        AnalyticsTracker.guid = null; // the next start of the app
        new AnalyticsTracker(app);
        assertEquals(id, AnalyticsTracker.guid);
    }

    @Test
    public void connectivityFollowsTheNetworkOnceMonitored() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // Resetting the singleton makes getInstance start from the null active network set just
        // above.
        ConnectivityChecker.instance = null;
        ConnectivityChecker checker = ConnectivityChecker.getInstance(app);
        assertFalse(checker.isConnected());

        checker.startMonitoring();
        Network network = ShadowNetwork.newInstance(7);
        // Every callback registered on the manager is told that the network is available, and
        // later that it is lost.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        assertTrue(checker.isConnected());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        assertFalse(checker.isConnected());
    }

    @Test
    public void startUpIsBusyUntilTheMainThreadIsDoneAndTrackingNeedsLocation() {
        AppInitializer.instance = null;
        AppInitializer.init(app);
        // init leaves work on the main looper, and the initializer stays busy until that looper is
        // idled.
        assertTrue(AppInitializer.instance.isBusy());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppInitializer.getInstance(app).isBusy());

        // Without fine location permission the service is not required; granting the permission
        // flips the answer without a new init.
        assertFalse(AppInitializer.getInstance(app).isServiceRequired());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(AppInitializer.getInstance(app).isServiceRequired());
    }
}
