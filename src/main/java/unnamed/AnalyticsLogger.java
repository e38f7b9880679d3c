package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Usage events and screen views of the app (AnalyticsTracker sends them to Firebase Analytics).
 */
public interface AnalyticsLogger {
    void logEvent(String eventName, Bundle params);

    void setCurrentScreen(Activity activity, String name);
}
