/*
 * Gives other code one lazily opened SharedPreferences file, a wall clock, a random source and a
 * TimedSampleStore logging sink. preferences stays null until ensureReady opens it, so callers
 * either check isInitialized or call ensureReady before getPreferences. The log sink is built in
 * the constructor with this store and a one-day window.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Random;

/**
 * Settings kept in SharedPreferences, opened on first use, with the TimedSampleStore that
 * PersistedConfigLogger writes warnings and errors to.
 */
public class PersistedConfigStore {
    /**
     * What TimedSampleStore.takeValue returns for a window that ended without a sample.
     */
    public static final Pair<String, Long> NO_SAMPLE = new Pair<>("", 0L);
    public static final String PREFERENCES_NAME = "persisted_config";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, one day.
     */
    public static final long LOG_WINDOW_MILLIS = 24 * 60 * 60 * 1000L;

    public final Context context;
    public final Utils utils = new Utils();
    /**
     * Each call reads the system wall clock in epoch milliseconds.
     */
    public final Clock clock = System::currentTimeMillis;
    public final TimedSampleStore logSink;
    public SharedPreferences preferences;

    public PersistedConfigStore(Context context) {
        this.context = context;
        this.logSink = new TimedSampleStore(this, "log", LOG_WINDOW_MILLIS);
    }

    public boolean isInitialized() {
        return preferences != null;
    }

    public void ensureReady() {
        // Opens the file at most once; later calls keep the same instance.
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Null until ensureReady has run.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public Utils getUtils() {
        return utils;
    }

    public Clock getClock() {
        return clock;
    }

    public interface Clock {
        long currentTimeMillis();
    }

    public static class Utils {
        public final Random random = new Random();

        public Random getRandom() {
            return random;
        }
    }
}
