package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters the tool list keeps on the phone: the most tools it has shown at once.
 */
public class SettingsStore {
    public static final String PREFS_NAME = "com.telsatix.toolconnect.SETTINGS_STORE";
    public static final String KEY_MAX_TOOL_COUNT = "com.telsatix.toolconnect.MAX_TOOL_COUNT";

    public final SharedPreferences prefs;

    public SettingsStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getMaxToolCount() {
        return prefs.getInt(KEY_MAX_TOOL_COUNT, 0);
    }

    public void setMaxToolCount(int count) {
        prefs.edit().putInt(KEY_MAX_TOOL_COUNT, count).apply();
    }
}
