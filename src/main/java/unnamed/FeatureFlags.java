package unnamed;

/**
 * The flags that FeatureFlagsSupplier reads; each is off unless set.
 */
public class FeatureFlags {
    public boolean featureEnabled;
    public boolean debugEnabled;

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }
}
