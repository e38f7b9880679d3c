package unnamed;

import com.telsatix.ble.log.AndroidLog;

/**
 * Log of the photo-markup and measurement helpers, written through the BLE library's AndroidLog.
 * The short names are the same levels as the long ones: a and d are debug, e is error.
 */
public class Logger {

    public static void info(String tag, String msg) {
        AndroidLog.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        AndroidLog.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void a(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        AndroidLog.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable error) {
        AndroidLog.e(tag, msg, error);
    }
}
