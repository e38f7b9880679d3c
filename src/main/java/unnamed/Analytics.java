package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The named event tracker the app starts with LoggerConfigBuilder. Events and screens are written
 * to the log under the tracker's name when logging is enabled; before build() they are dropped.
 */
public final class Analytics {
    public static final String TAG = "Analytics";

    public static Context context;
    public static String trackerName;
    public static boolean logEnabled;

    private Analytics() {
    }

    public static class LoggerConfigBuilder {
        public boolean logEnabled;

        public LoggerConfigBuilder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String trackerName) {
            Analytics.context = context.getApplicationContext();
            Analytics.trackerName = trackerName;
            Analytics.logEnabled = logEnabled;
        }
    }

    public static void logEvent(String eventName) {
        record("event", eventName);
    }

    public static void trackScreen(String screenName) {
        record("screen", screenName);
    }

    private static void record(String kind, String name) {
        if (trackerName != null && logEnabled) {
            Log.i(TAG, trackerName + " " + kind + ": " + name);
        }
    }
}
