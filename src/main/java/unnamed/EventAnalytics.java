package unnamed;

import android.content.Context;

/**
 * Hands default event parameters and the current screen to its EventService (DefaultParamsTask,
 * ScreenNameUpdater) and keeps when the screen was last sent.
 */
public class EventAnalytics {
    public final Context context;
    public final EventService service;
    public final AnalyticsLog logger;
    public long screenSentTime;

    public EventAnalytics(Context context, EventService service, AnalyticsLog logger) {
        this.context = context;
        this.service = service;
        this.logger = logger;
    }

    public Context getContext() {
        return context;
    }

    public AnalyticsLog getLogger() {
        return logger;
    }

    public static EventService getEventService(EventAnalytics analytics) {
        return analytics.service;
    }

    public static EventService getService(EventAnalytics analytics) {
        return analytics.service;
    }

    public static void onScreenSent(EventAnalytics analytics) {
        analytics.screenSentTime = System.currentTimeMillis();
    }
}
