package unnamed;

/**
 * Producers built on other producers (ConfigFlags, ConfigFlagsSupplier, FeatureFlagsSupplier).
 */
public final class Providers {
    /**
     * Asks the given producer once, on the first get, and returns that value ever after.
     */
    public static <T> Producer<T> memoize(Producer<T> producer) {
        return new Producer<T>() {
            private boolean done;
            private T value;

            @Override
            public synchronized T get() {
                if (!done) {
                    value = producer.get();
                    done = true;
                }
                return value;
            }
        };
    }

    /**
     * Asks the given producer on every get.
     */
    public static <T> Producer<T> wrap(Producer<T> producer) {
        return producer::get;
    }
}
