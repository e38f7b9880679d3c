package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The DetectorStatus of each rotary laser whose screen is open, by the laser's address. The
 * screen creates it through getMonitor when it resumes and releases it when it stops; the pages
 * inside the screen look it up in between.
 */
public final class DetectorStatusLookup {
    public static final Map<String, DetectorStatus> statuses = new HashMap<>();

    private DetectorStatusLookup() {
    }

    public static synchronized DetectorStatus getMonitor(DeviceRepository repository, String macAddress) {
        DetectorStatus status = statuses.get(macAddress);
        if (status == null) {
            status = new DetectorStatus(repository, macAddress);
            statuses.put(macAddress, status);
        }
        return status;
    }

    /**
     * Null when no screen of that laser is open.
     */
    public static synchronized DetectorStatus getStatus(String macAddress) {
        return statuses.get(macAddress);
    }

    public static DetectorStatus forAddress(String macAddress) {
        return getStatus(macAddress);
    }

    public static DetectorStatus find(String macAddress) {
        return getStatus(macAddress);
    }

    public static synchronized void release(String macAddress) {
        DetectorStatus status = statuses.remove(macAddress);
        if (status != null) {
            status.stop();
        }
    }
}
