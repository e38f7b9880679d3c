package unnamed;

/**
 * Produces the FeatureFlags behind FeatureFlagsSupplier: all flags off.
 */
public class FeatureFlagsFactory implements Producer<FeatureFlags> {
    @Override
    public FeatureFlags get() {
        return new FeatureFlags();
    }
}
