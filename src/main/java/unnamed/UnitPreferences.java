package unnamed;

import android.content.Context;

/**
 * The unit system of the chosen country (kept in AppSettings), with its key and name for the
 * measurement screens. Imperial until a country says otherwise.
 */
public class UnitPreferences {
    public static final String IMPERIAL_UNIT = "imperial";

    public final AppSettings settings;

    public UnitPreferences(Context context) {
        this.settings = new AppSettings(context);
    }

    public String getUnitSystem() {
        return settings.prefs.getString(AppSettings.KEY_UNIT_SYSTEM, IMPERIAL_UNIT);
    }

    private boolean isMetric() {
        return AppState.METRIC_UNIT.equalsIgnoreCase(getUnitSystem());
    }

    /** Unit key of the photo-markup editor. */
    public String getUnitKey() {
        return isMetric() ? "m" : "ft";
    }

    public String getUnitName() {
        return isMetric() ? "meters" : "feet";
    }
}
