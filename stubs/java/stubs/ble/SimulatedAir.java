/*
 * Stand-in for the radio world around the phone: the simulated BLE tools (SimulatedTool) in range,
 * their advertisements to the app's scans, and the radio thread on which they answer. install()
 * prepares a Robolectric test or run (Bluetooth on, Bluetooth permissions granted) and clears the
 * tools of an earlier one. The shadows ShadowSimulatedGatt and ShadowSimulatedDevice are
 * registered in robolectric.properties.
 */
package stubs.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class SimulatedAir {
    /** How long a tool takes to answer one request. */
    public static final long ANSWER_MILLIS = 2;

    private static final Map<String, SimulatedTool> tools = new ConcurrentHashMap<>();
    private static ScheduledExecutorService radio;

    private SimulatedAir() {
    }

    public static synchronized void install() {
        shutdown();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        radio = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "simulated-radio");
            t.setDaemon(true);
            return t;
        });
    }

    public static synchronized void shutdown() {
        if (radio != null) {
            radio.shutdownNow();
            radio = null;
        }
        tools.clear();
    }

    /** Puts a tool in range; the app reaches it under its address. */
    public static <T extends SimulatedTool> T add(T tool) {
        tools.put(tool.address, tool);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tool.address);
        shadowOf(device).setGattConnectionInterceptor(gatt -> ((ShadowSimulatedGatt) Shadow.extract(gatt)).link());
        return tool;
    }

    public static SimulatedTool tool(String address) {
        return address == null ? null : tools.get(address);
    }

    static synchronized void radio(Runnable answer) {
        if (radio == null) {
            return;
        }
        radio.schedule(() -> {
            try {
                answer.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, ANSWER_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Every tool in range advertises once to every scan the app runs that its filters let
     * through; the results reach the app on the main thread, as the platform delivers them.
     */
    public static void advertise() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        Handler main = new Handler(Looper.getMainLooper());
        for (SimulatedTool tool : tools.values()) {
            if (!tool.inRange) {
                continue;
            }
            ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tool.address),
                    ScanRecord.parseFromBytes(tool.scanRecord()), tool.rssi, SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                ScanCallback callback = scan.scanCallback();
                if (callback != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty() || matches(scan, result))) {
                    main.post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
                }
            }
        }
    }

    /**
     * Waits for a future of the app while running the main thread's tasks, as the platform would
     * meanwhile; fails after ten seconds.
     */
    public static <T> T await(Future<T> future) throws Exception {
        runUntil(future::isDone);
        return future.get();
    }

    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the simulated tools did not get there within 10 s");
            }
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the tools have answered everything asked of them: the radio stays quiet for a
     * while (the app may still be closing a link from a worker thread when its operation reports).
     */
    public static void settle() throws InterruptedException {
        ScheduledThreadPoolExecutor r = (ScheduledThreadPoolExecutor) radio;
        int[] quiet = {0};
        runUntil(() -> {
            quiet[0] = r == null || (r.getQueue().isEmpty() && r.getActiveCount() == 0) ? quiet[0] + 1 : 0;
            return quiet[0] > 25;
        });
    }

    private static boolean matches(ShadowBluetoothLeScanner.ScanParams scan, ScanResult result) {
        for (ScanFilter filter : scan.scanFilters()) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }
}
