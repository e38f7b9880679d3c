package unnamed;

import android.content.Context;

/**
 * Whether the audit offer is turned off. While it is, the home screen shows the settings icon
 * and the privacy item instead of the audit bar and banner.
 */
public class PermissionUtil {
    public static final String PREFS = "com.telsatix.toolconnect.PERMISSION_UTIL";
    public static final String KEY_ENABLED = "enabled";

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static boolean shouldShowBanner(Context context) {
        return !isEnabled(context);
    }
}
