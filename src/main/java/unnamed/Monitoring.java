package unnamed;

import android.content.Context;

import com.telsatix.toolconnect.htas.utils.Types;

/**
 * The app's monitoring setup: the context it runs in and the mode it was built for. The region
 * names are those the cloud client sends with its calls.
 */
public final class Monitoring {
    public static final String REGION_NA = "NA";
    public static final String REGION_EU = "EU";
    public static final String REGION_ANZ = "ANZ";

    public static Context context;
    public static Types.AppMode appMode;

    private Monitoring() {
    }

    public static void init(Context context) {
        Monitoring.context = context.getApplicationContext();
    }

    public static void setAppMode(Types.AppMode appMode) {
        Monitoring.appMode = appMode;
    }
}
