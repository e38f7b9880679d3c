/*
 * Drives a simulated rotary laser through DetectorStatus, the per-address monitor handed out by
 * DetectorStatusLookup, and records every message the toolbox delivers to a main-looper handler
 * that acts as the laser's screen. Setup saves the laser as a user device, then rebuilds
 * DeviceRepository so that it loads the stored laser. The test waits for the ready message, checks
 * the connection and pending-future messages, then forces a disconnect. After releasing the
 * monitor, it checks that a further drop sends no connection message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.util.concurrent.FluentFuture;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.toolbox.BleToolbox;
import com.quarirex.toolbox.Foreground;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedRotaryLaser;

/** A rotary laser's screen learns from its DetectorStatus when the laser connects, is ready and drops. */
@RunWith(RobolectricTestRunner.class)
public class DetectorStatusTest {
    private static final String MAC = "AA:BB:CC:00:09:01";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists let received() iterate without failing if the handler appends a message
     * in the meantime.
     */
    private final List<Message> screenMessages = new CopyOnWriteArrayList<>();
    /** The laser's link as the screen finds it on each connection change (the monitor opens a dropped link again soon after). */
    private final List<Boolean> connectedOnChange = new CopyOnWriteArrayList<>();
    private DetectorStatus status;
    /**
     * The callback records isConnected at the moment each connection-change message is delivered;
     * Message.obtain copies the message because the looper recycles the original after dispatch,
     * and returning true marks it handled.
     */
    private final Handler screen = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == DetectorStatus.MSG_CONNECTION_CHANGED) {
            connectedOnChange.add(status.isConnected());
        }
        return screenMessages.add(Message.obtain(msg));
    });
    private DeviceRepository repository;
    private SimulatedRotaryLaser simulated;

    @Before
    public void setUp() throws Exception {
        SimulatedAir.install();
        simulated = SimulatedAir.add(new SimulatedRotaryLaser(MAC, 0xFE0901));
        Foreground.init(app);
        repository = new DeviceRepository(app);
        RotaryDevice laser = new RotaryDevice();
        laser.setMacAddress(MAC);
        laser.setName("Site laser");
        laser.setProductType(0xFE0901);
        repository.addDevice(laser);
        // A nonzero id shows the repository has stored the laser, so the rebuilt repository below
        // can load it.
        SimulatedAir.runUntil(() -> repository.findUserDevice(MAC).getId() != 0);
        // the laser as the app finds it on the next start: a toolbox device that can connect
        repository.manager.shutdown();
        repository = new DeviceRepository(app);
    }

    @After
    public void tearDown() {
        // Releasing clears the lookup entry for MAC (find then returns null, as the test asserts),
        // so the next test starts with no monitor for this address.
        DetectorStatusLookup.release(MAC);
        repository.manager.shutdown();
        SimulatedAir.shutdown();
    }

    @Test
    public void theScreenLearnsOfTheConnectTheReadyLaserAndTheDrop() throws Exception {
        status = DetectorStatusLookup.getMonitor(repository, MAC);
        // getMonitor registers the monitor it creates, so forAddress returns the same instance.
        assertSame(status, DetectorStatusLookup.forAddress(MAC));
        assertFalse(status.isConnected());
        // as the screen does: the monitor starts before the screen's handler is added
        status.start();
        repository.getToolbox().addHandler(screen);

        SimulatedAir.runUntil(() -> received(DetectorStatus.MSG_DEVICE_READY) != null);
        // The pending-future message carries the connection future; awaiting it must yield the
        // connected RequestResponseDevice.
        FluentFuture<?> pending = (FluentFuture<?>) received(DetectorStatus.MSG_PENDING_FUTURE).message;
        assertTrue(SimulatedAir.await(pending) instanceof RequestResponseDevice);
        assertEquals(MAC, received(DetectorStatus.MSG_CONNECTION_CHANGED).message);
        assertEquals(MAC, received(DetectorStatus.MSG_DEVICE_READY).userDevice.getBleAddress());
        assertTrue(status.isConnected());
        assertTrue(status.isInRange());
        // no detector is paired
        assertFalse(status.isDetectorConnected());

        // Both lists are cleared so the checks below see only what follows the forced disconnect.
        screenMessages.clear();
        connectedOnChange.clear();
        SimulatedAir.await(status.getDeviceFuture().get().disconnect());
        SimulatedAir.runUntil(() -> received(DetectorStatus.MSG_CONNECTION_CHANGED) != null);
        // Only the first change is checked, because the monitor reopens the link soon after and
        // later entries may be true.
        assertFalse(connectedOnChange.get(0));

        // once released, the laser's screen is gone: its drops are no longer reported
        DetectorStatusLookup.release(MAC);
        assertNull(DetectorStatusLookup.find(MAC));
        screenMessages.clear();
        RequestResponseDevice device = SimulatedAir.await(status.getDeviceFuture());
        SimulatedAir.await(device.disconnect());
        // settle lets pending simulated work finish, so a late connection message would already be
        // in the list before the null check.
        SimulatedAir.settle();
        assertNull(received(DetectorStatus.MSG_CONNECTION_CHANGED));
    }

    /**
     * Returns the payload of the earliest message of the given kind, or null if none has arrived
     * since the list was last cleared.
     */
    private BleToolbox.ToolboxMessage received(int what) {
        for (Message message : screenMessages) {
            if (message.what == what) {
                return (BleToolbox.ToolboxMessage) message.obj;
            }
        }
        return null;
    }
}
