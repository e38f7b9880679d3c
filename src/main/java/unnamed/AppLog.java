package unnamed;

import com.telsatix.ble.log.AndroidLog;

/**
 * Log of the measurement screens, written through the BLE library's AndroidLog.
 */
public class AppLog {

    public static void d(String tag, String msg) {
        AndroidLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        AndroidLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable error) {
        AndroidLog.e(tag, msg, error);
    }
}
