package com.telsatix.toolconnect.android.log;

/**
 * The app's log, written through the BLE library's AndroidLog (silent in a release build).
 */
public class AndroidLog {

    public static void d(String tag, String msg) {
        com.telsatix.ble.log.AndroidLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.telsatix.ble.log.AndroidLog.e(tag, msg);
    }
}
