package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Follows the signal of each device by MAC address. A reading above the floor is reported when it
 * differs from the last one reported by at least the threshold (dB). A reading at or below the
 * floor means nothing was heard: the floor is reported once no reading above it came for the
 * timeout, and only when something else was reported last.
 */
public class SignalMonitor {

    public interface SignalListener {
        void onSignalChanged(String macAddress, int signal);
    }

    public final int floor;
    public final int threshold;
    public final long timeout;
    public final Map<String, Integer> reported = new ConcurrentHashMap<>();
    public final Map<String, Long> lastHeard = new ConcurrentHashMap<>();
    public SignalListener listener;

    public SignalMonitor(int floor, int threshold, long timeout) {
        this.floor = floor;
        this.threshold = threshold;
        this.timeout = timeout;
    }

    public void setListener(SignalListener listener) {
        this.listener = listener;
    }

    public void update(String macAddress, int rssi, long time) {
        Integer last = reported.get(macAddress);
        if (rssi > floor) {
            lastHeard.put(macAddress, time);
            if (last == null || Math.abs(rssi - last) >= threshold) {
                report(macAddress, rssi);
            }
        } else {
            Long heard = lastHeard.get(macAddress);
            boolean silent = heard == null || time - heard >= timeout;
            if (silent && (last == null || last != floor)) {
                report(macAddress, floor);
            }
        }
    }

    private void report(String macAddress, int signal) {
        reported.put(macAddress, signal);
        SignalListener listener = this.listener;
        if (listener != null) {
            listener.onSignalChanged(macAddress, signal);
        }
    }
}
