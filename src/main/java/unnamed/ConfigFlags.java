/*
 * Exposes a set of boolean flags through a shared producer of FlagValues that is wrapped by
 * Providers.memoize. Each static isFlag accessor asks the shared instance for its FlagValues and
 * reads one flag from it.
 */
package unnamed;

public final class ConfigFlags implements Producer<FlagValues> {
    /**
     * The static isFlag accessors all read through this instance. It is public and not final, so
     * it can be replaced.
     */
    public static ConfigFlags instance = new ConfigFlags();
    public final Producer<FlagValues> flags;

    public ConfigFlags() {
        // The default constructor wraps a FlagValuesProvider with Providers.memoize, and the
        // delegated constructor wraps that result again.
        this(Providers.memoize(new FlagValuesProvider()));
    }

    public ConfigFlags(Producer<FlagValues> provider) {
        this.flags = Providers.memoize(provider);
    }

    @Override
    public final FlagValues get() {
        return this.flags.get();
    }

    public static boolean isFlagA() {
        return ((FlagValues) instance.get()).isFlagA();
    }

    public static boolean isFlagB() {
        return ((FlagValues) instance.get()).isFlagB();
    }

    public static boolean isFlagC() {
        return ((FlagValues) instance.get()).isFlagC();
    }

    public static boolean isFlagD() {
        return ((FlagValues) instance.get()).isFlagD();
    }

    public static boolean isFlagE() {
        return ((FlagValues) instance.get()).isFlagE();
    }
}
