package unnamed;

import android.util.Log;

/**
 * Formats an app's log messages; PersistedConfigLogger persists its warnings and errors, each
 * line marked with the prefix character and the count taken from the settings on first use.
 */
public abstract class AppIdFormatter {
    public static final String TAG = "PersistedConfig";

    public final StoreHolder storeHolder;
    /**
     * 0 until PersistedConfigLogger sets it.
     */
    public char prefixChar;
    /**
     * Negative until PersistedConfigLogger sets it.
     */
    public long timestamp = -1;

    public AppIdFormatter(StoreHolder storeHolder) {
        this.storeHolder = storeHolder;
    }

    public abstract Settings getSettings();

    public abstract void refreshState();

    public static char getPrefixChar(AppIdFormatter formatter) {
        return formatter.prefixChar;
    }

    public static void setPrefixChar(AppIdFormatter formatter, char prefixChar) {
        formatter.prefixChar = prefixChar;
    }

    public static long getTimestamp(AppIdFormatter formatter) {
        return formatter.timestamp;
    }

    public static void setTimestamp(AppIdFormatter formatter, long timestamp) {
        formatter.timestamp = timestamp;
    }

    /**
     * The message, then (when withArgs) ": " and the non-null arguments separated by ", ".
     */
    public static String formatMessage(boolean withArgs, String message, Object arg0, Object arg1, Object arg2) {
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        if (withArgs) {
            String separator = ": ";
            for (Object arg : new Object[]{arg0, arg1, arg2}) {
                if (arg != null) {
                    text.append(separator).append(arg);
                    separator = ", ";
                }
            }
        }
        return text.toString();
    }

    public void log(int priority, String message) {
        Log.println(priority, TAG, message);
    }

    public interface StoreHolder {
        PersistedConfigStore getStore();
    }

    public interface Settings {
        boolean isEnabled();

        long getCount();
    }
}
