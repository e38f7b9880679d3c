package unnamed;

/**
 * The app's logging settings as the anchor app hands them over (JSON, read with Gson).
 */
public class LoggingSettings {
    public boolean enabled;
    public int logLevel;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLoggingEnabled() {
        return enabled;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
