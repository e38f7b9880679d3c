/*
 * Holds a static shared supplier of FeatureFlags, whose static accessors read the feature and
 * debug flags through that instance's delegate.
 */
package unnamed;

public final class FeatureFlagsSupplier implements Producer {

    public static FeatureFlagsSupplier instance = new FeatureFlagsSupplier();
    public final Producer<FeatureFlags> delegate;

    public FeatureFlagsSupplier(Producer<FeatureFlags> provider) {
        delegate = Providers.wrap(provider);
    }

    public static boolean isFeatureEnabled() {
        // The cast assumes the delegate yields FeatureFlags; any other type throws
        // ClassCastException.
        return ((FeatureFlags) instance.get()).isFeatureEnabled();
    }

    public static boolean isDebugEnabled() {
        return ((FeatureFlags) instance.get()).isDebugEnabled();
    }

    @Override
    public final Object get() {
        return delegate.get();
    }

    public FeatureFlagsSupplier() {
    	 // The default source is a FeatureFlagsFactory, passed through Providers.wrap here and
    	 // again in the other constructor.
    	 this(Providers.wrap(new FeatureFlagsFactory()));
    }
}
