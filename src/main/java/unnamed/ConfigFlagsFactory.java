package unnamed;

/**
 * Produces the ConfigFlags2 behind ConfigFlagsSupplier: all flags off.
 */
public class ConfigFlagsFactory implements Producer<ConfigFlags2> {
    @Override
    public ConfigFlags2 get() {
        return new ConfigFlags2();
    }
}
