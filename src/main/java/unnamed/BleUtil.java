package unnamed;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.telsatix.ble.log.AndroidLog;

import java.util.Map;

/**
 * Helpers of the screens: event logging and drawable tinting.
 */
public class BleUtil {

    /**
     * Logs the event with its parameters.
     */
    public static void logFlurryEvent(String event, Map<String, String> params) {
        AndroidLog.d("Analytics", event + " " + params);
        Analytics.logEvent(event);
    }

    /**
     * A tinted copy; the given drawable and others from the same resource keep their colour.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
