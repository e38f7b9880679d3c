/*
 * Logs messages for the SDK side of the app. Each message at or above the current level goes to
 * logcat and, while capturing or upload is on, is also appended as a timestamped line to a file in
 * the app's files directory. Until init sets that file, messages reach only logcat.
 * getLogFileDescriptor opens the file read-only so it can be handed on. All shared state sits in
 * static fields guarded by the class lock.
 */
package unnamed;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log facade for the device-management SDK: messages at or above the log level go to
 * logcat and, while capturing, to a log file that can be handed to the anchor app for upload.
 */
public final class LogUtil {
    public static final String LOG_FILE = "sdk_app.log";

    private static boolean initialized;
    /**
     * Compared with the Android priorities: the default INFO (4) drops VERBOSE and DEBUG, and a
     * level of WARN (5) would also drop INFO.
     */
    private static int logLevel = Log.INFO;
    private static boolean capturing;
    /**
     * Either this flag or capturing enables file writes, so turning one off leaves writing on
     * while the other is set.
     */
    private static boolean uploadEnabled;
    private static File logFile;

    private LogUtil() {
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void init(Context context) {
        // Nothing here clears the file, so captured lines pile up in it across calls and sessions.
        logFile = new File(context.getFilesDir(), LOG_FILE);
        initialized = true;
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized boolean isCapturing() {
        return capturing;
    }

    public static synchronized void setCapturing(boolean capture) {
        capturing = capture;
    }

    public static synchronized void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    /**
     * The captured log for upload, or null when nothing was captured.
     */
    public static synchronized ParcelFileDescriptor getLogFileDescriptor() {
        // A file that was never written gives null rather than an empty descriptor.
        if (logFile == null || !logFile.exists()) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(logFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Overloads without a throwable pass null, which leaves out the stack trace in both outputs.
     */
    public static void log(int priority, String tag, String message) {
        log(priority, tag, message, null);
    }

    public static synchronized void log(int priority, String tag, String message, Throwable t) {
        // The filter runs before logcat too, so a dropped message reaches neither output.
        if (priority < logLevel) {
            return;
        }
        // The stack trace joins the logcat text here; the file gets it separately through
        // printStackTrace.
        Log.println(priority, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
        if ((capturing || uploadEnabled) && logFile != null) {
            // The file is opened in append mode and closed again for each message. Since this runs
            // under the class lock, lines from different threads do not interleave.
            try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
                out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                        + ' ' + priority + ' ' + tag + ": " + message);
                if (t != null) {
                    t.printStackTrace(out);
                }
            } catch (IOException e) {
                // A write failure goes straight to Log.e, not through log, so it cannot set off
                // another file write.
                Log.e("LogUtil", "Cannot write " + logFile, e);
            }
        }
    }

    public static void logError(String message, Throwable t) {
        log(Log.ERROR, "LanriLorSDK", message, t);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        log(Log.ERROR, tag, message, t);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void info(String tag, String message, Throwable t) {
        log(Log.INFO, tag, message, t);
    }

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }
}
