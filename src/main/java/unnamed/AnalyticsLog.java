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
        return new Channel();
    }

    public class Channel {
        public void log(String message) {
            Log.e(tag, message);
        }

        public void log(String message, Object value) {
            Log.e(tag, message + ": " + value);
        }

        public void logWithValue(String message, Object value) {
            log(message, value);
        }
    }
}
