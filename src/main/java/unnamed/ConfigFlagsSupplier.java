/*
 * Holds a static shared supplier of ConfigFlags2 and reads its two boolean flags through static
 * accessors that always go through that instance.
 */
package unnamed;

public final class ConfigFlagsSupplier implements Producer {

    public static ConfigFlagsSupplier instance = new ConfigFlagsSupplier();
    public final Producer<ConfigFlags2> delegate;

    public ConfigFlagsSupplier(Producer<ConfigFlags2> provider) {
        delegate = Providers.wrap(provider);
    }

    public static boolean isConfigEnabled() {
        // The cast relies on get returning a ConfigFlags2; any other type throws
        // ClassCastException.
        return ((ConfigFlags2) instance.get()).isConfigEnabled();
    }

    public static boolean isConfigDebug() {
        return ((ConfigFlags2) instance.get()).isConfigDebug();
    }

    @Override
    public final Object get() {
        return delegate.get();
    }

    public ConfigFlagsSupplier() {
    	 // The default source is a ConfigFlagsFactory, passed through Providers.wrap here and
    	 // again in the other constructor.
    	 this(Providers.wrap(new ConfigFlagsFactory()));
    }
}
