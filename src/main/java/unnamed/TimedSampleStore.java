/*
 * Keeps one randomly chosen string sample per time window in SharedPreferences, under three keys
 * derived from a name: start time, count and value. addSample does reservoir sampling, so each of
 * n samples added in a window is kept with probability about 1/n. takeValue hands back the kept
 * value and count once a window has elapsed, drops windows older than twice the length, and starts
 * a new window whenever it reads.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Pair;

public final class TimedSampleStore {
    public final String countKey;
    public final PersistedConfigStore store;
    public final String startKey;
    public final String valueKey;
    public final long windowMillis;

    public TimedSampleStore(PersistedConfigStore persistedConfigStore, String name, long window) {
        this.store = persistedConfigStore;
        Preconditions.checkNotEmpty(name);
        Preconditions.checkArgument(window > 0);
        // The keys share the name as a prefix; for example, "scan" gives "scan:start",
        // "scan:count" and "scan:value". Distinct names therefore keep separate windows.
        this.startKey = String.valueOf(name).concat(":start");
        this.countKey = String.valueOf(name).concat(":count");
        this.valueKey = String.valueOf(name).concat(":value");
        this.windowMillis = window;
    }

    // Keeps one value per window; a new sample replaces it with probability 1/(count+1).
    public final void addSample(String value, long time) {
        this.store.ensureReady();
        // A start time of 0 means no window has begun, so one opens at the current clock time
        // before sampling.
        if (getStartTime() == 0) {
            reset();
        }
        // A null value is stored as an empty string, so a kept sample is never null.
        if (value == null) {
            value = "";
        }
        long count = this.store.getPreferences().getLong(this.countKey, 0);
        // The first sample in a window is always kept, and the count becomes 1.
        if (count <= 0) {
            SharedPreferences.Editor edit = this.store.getPreferences().edit();
            edit.putString(this.valueKey, value);
            edit.putLong(this.countKey, 1);
            edit.apply();
            return;
        }
        // Masking off the sign bit gives a non-negative random long, which falls below
        // MAX_VALUE/(count+1) with probability about 1/(count+1). For example, with count 3 the
        // fourth sample replaces the kept one about a quarter of the time.
        boolean replace = (this.store.getUtils().getRandom().nextLong() & Long.MAX_VALUE) < Long.MAX_VALUE / (count + 1);
        SharedPreferences.Editor edit2 = this.store.getPreferences().edit();
        if (replace) {
            edit2.putString(this.valueKey, value);
        }
        // The count rises whether or not the value was replaced, so it tracks how many samples the
        // window saw.
        edit2.putLong(this.countKey, count + 1);
        edit2.apply();
    }

    public final long getStartTime() {
        return this.store.getPreferences().getLong(this.startKey, 0);
    }

    public final Pair<String, Long> takeValue() {
        this.store.ensureReady();
        this.store.ensureReady();
        long startTime = getStartTime();
        long elapsed = 0;
        if (startTime == 0) {
            reset();
        } else {
            // Math.abs treats a start time in the future the same as one equally far in the past.
            elapsed = Math.abs(startTime - this.store.getClock().currentTimeMillis());
        }
        long window = this.windowMillis;
        // With a 60000 ms window, elapsed 30000 returns null and sampling goes on; 90000 returns
        // the sample and resets; 150000 exceeds 120000, so the window is reset and null is
        // returned.
        if (elapsed < window) {
            return null;
        }
        if (elapsed > (window << 1)) {
            reset();
            return null;
        }
        String string = this.store.getPreferences().getString(this.valueKey, null);
        long count = this.store.getPreferences().getLong(this.countKey, 0);
        reset();
        // A window that closes without a stored value or count gives NO_SAMPLE instead of null.
        if (string == null || count <= 0) {
            return PersistedConfigStore.NO_SAMPLE;
        }
        return new Pair<>(string, Long.valueOf(count));
    }

    /**
     * Removes the count and value and stamps the start key with the current clock time, which
     * opens a new window. apply writes the change asynchronously.
     */
    public final void reset() {
        this.store.ensureReady();
        long now = this.store.getClock().currentTimeMillis();
        SharedPreferences.Editor edit = this.store.getPreferences().edit();
        edit.remove(this.countKey);
        edit.remove(this.valueKey);
        edit.putLong(this.startKey, now);
        edit.apply();
    }
}
