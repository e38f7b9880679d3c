package unnamed;

/**
 * The flags that ConfigFlagsSupplier reads; each is off unless set.
 */
public class ConfigFlags2 {
    public boolean configEnabled;
    public boolean configDebug;

    public boolean isConfigEnabled() {
        return configEnabled;
    }

    public boolean isConfigDebug() {
        return configDebug;
    }
}
