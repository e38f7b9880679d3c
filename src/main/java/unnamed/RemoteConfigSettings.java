/*
 * An immutable holder of the developer-mode flag, built through SettingsBuilder.
 */
package unnamed;

/**
 * Settings of RemoteConfig. In developer mode fetched values are never cached.
 */
public class RemoteConfigSettings {
    public final boolean developerModeEnabled;

    public RemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static class SettingsBuilder {
        /**
         * false unless set. build copies the current value, so one builder can produce several
         * settings objects.
         */
        public boolean developerModeEnabled;

        public SettingsBuilder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(developerModeEnabled);
        }
    }
}
