package unnamed;

import android.util.Log;

/**
 * The log of EventAnalytics. error() gives the channel that writes error lines under the tag.
 */
public class AnalyticsLog {
    public final String tag;

    public AnalyticsLog(String tag) {
        this.tag = tag;
    }

    public Channel error() {
        return new Channel(Log.ERROR);
    }

    public class Channel {
        public final int priority;

        public Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, tag, message);
        }

        public void log(String message, Object value) {
            Log.println(priority, tag, message + ": " + value);
        }

        public void logWithValue(String message, Object value) {
            log(message, value);
        }
    }
}
