/*
 * Holds library-wide constants: a direct executor for future callbacks, a scan period of ten
 * seconds in milliseconds, a poll interval and two byte arrays.
 */
package com.quarirex.blelib;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public class Constants {
    final public static Executor directExecutor = MoreExecutors.directExecutor();
    public static final long SCAN_PERIOD = 10 * 1000;

    public static int pollInterval = 750;

    public static byte[] FACTROY_KEY = {
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};

    public static byte[] DFU_DATA = {4, 0, 0, 0, 0, 0, 0};
}
