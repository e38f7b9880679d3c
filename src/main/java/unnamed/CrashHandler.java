package unnamed;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.SplashActivity;

/**
 * Logs an uncaught exception, then hands it to the handler that was in place before, so the
 * process ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final SplashActivity activity;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(SplashActivity activity) {
        this.activity = activity;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AndroidLog.e("Launch**", "Uncaught exception in " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
