/*
 * Checks under Robolectric that a DrillDevice added to DeviceRepository keeps its saved fields
 * after the repository is shut down and rebuilt, while its connection state comes back cleared.
 * The test writes through addDevice and updateDevice, then polls the library's store directly
 * through storedAttrs until each write has landed, and only then reloads and compares. waitFor
 * drains the main looper between polls because the store answers asynchronously. setUp initialises
 * Foreground before it builds a repository, and tearDown shuts down whichever repository is
 * current when the test ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.database.DataBaseController;
import com.quarirex.bledevicelib.database.DataBaseState;
import com.quarirex.toolbox.Foreground;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tools the app knows stay on the phone: the BLE library's device store behind DeviceRepository. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRepositoryTest {
    /**
     * Stored in upper case, while the reload asks for the lower-case form, so the test also shows
     * that getDevice matches the address regardless of case.
     */
    private static final String MAC = "AA:BB:CC:00:03:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceRepository repository;

    @Before
    public void setUp() {
        Foreground.init(app);
        repository = new DeviceRepository(app);
    }

    @After
    public void tearDown() {
        // The test swaps in a second repository, so this shuts down that one; the first is shut
        // down inside the test.
        repository.manager.shutdown();
    }

    @Test
    public void aToolSurvivesAReloadOfTheRepository() throws Exception {
        DrillDevice drill = new DrillDevice();
        drill.setMacAddress(MAC);
        drill.setName("Site drill");
        drill.setProductType(0xFE0301);
        drill.setLoanedTo("Ann");
        drill.setLoanEndDate(1_700_000_000L);
        drill.setTotalRuntime(42);
        drill.setConnected(true);
        repository.addDevice(drill);
        // A nonzero id means the store has given the device a row, so the update below changes an
        // existing row.
        waitFor(() -> repository.findUserDevice(MAC).getId() != 0);

        drill.setLatitude(51.5);
        drill.setEnabled(false);
        repository.updateDevice(drill);
        // Advances the paused main looper's clock by two seconds, so work posted with a delay of
        // up to that long can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The new latitude showing up in the stored custom attrs proves that the update, not only
        // the add, reached the store.
        waitFor(() -> storedAttrs().contains("51.5"));

        // The new DeviceRepository is built on the same application, so everything asserted below
        // comes from what was persisted.
        repository.manager.shutdown();
        repository = new DeviceRepository(app);

        ToolDevice reloaded = repository.getDevice(MAC.toLowerCase());
        assertTrue(reloaded instanceof DrillDevice);
        assertEquals("Site drill", reloaded.getName());
        assertEquals(0xFE0301, reloaded.getModelId());
        assertEquals("Ann", reloaded.getLoanName());
        assertEquals(1_700_000_000L, reloaded.getEndDate());
        assertEquals(42, ((DrillDevice) reloaded).getTotalRuntime());
        assertEquals(51.5, reloaded.getLatitude(), 0);
        assertFalse(reloaded.isEnabled());
        // live state is not kept
        assertFalse(reloaded.isConnected());
        // The drill was set connected before the add, yet it reloads unconnected with
        // CONNECTION_NONE.
        assertEquals(ToolDevice.CONNECTION_NONE, reloaded.getConnectionState());

        repository.removeDevice(MAC);
        assertNull(repository.getDevice(MAC));
        // The in-memory removal is checked above; this waits until no stored row is left, so the
        // concatenated attrs become empty.
        waitFor(() -> storedAttrs().isEmpty());
    }

    /** The custom attrs of the stored rows, as written. */
    private String storedAttrs() {
        // A separate controller is opened for each poll and disposed in finally, so repeated polls
        // do not pile up open stores.
        DataBaseState store = new DataBaseController(app).getMessageState();
        try {
            StringBuilder attrs = new StringBuilder();
            // The mapper keeps each row's JSON string as its custom attrs, so the concatenation
            // shows exactly what was written; the 5 s timeout bounds each poll.
            List<UserDevice<String>> devices = store.<String>getAllUserDevices((device, json) -> device.setCustomAttrs(json))
                    .get(5, TimeUnit.SECONDS);
            for (UserDevice<String> device : devices) {
                attrs.append(device.getCustomAttrs());
            }
            return attrs.toString();
        } catch (Exception e) {
            // Any failure, including the timeout, becomes an AssertionError that fails the test.
            throw new AssertionError(e);
        } finally {
            store.dispose();
        }
    }

    /**
     * Gives up after 10 s; each round idles the main looper so callbacks posted there run, then
     * sleeps 5 ms so worker threads can progress.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the device store did not get there within 10 s");
            }
            Thread.sleep(5);
        }
    }
}
