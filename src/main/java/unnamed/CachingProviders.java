package unnamed;

import javax.inject.Provider;

/**
 * Wraps a provider so that it builds its value once and then hands out the same instance.
 */
public final class CachingProviders {
    private CachingProviders() {
    }

    public static <T> Provider<T> cache(Provider<T> delegate) {
        InjectionChecks.require(delegate);
        return new CachedProvider<>(delegate);
    }

    /**
     * The lock is per provider, so building one value may ask other cached providers for theirs
     * (the API manager injects itself from the device store and client wrapper providers while it
     * is being built).
     */
    public static final class CachedProvider<T> implements Provider<T> {
        public Provider<T> delegate;
        public volatile T instance;

        public CachedProvider(Provider<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public T get() {
            T result = instance;
            if (result == null) {
                synchronized (this) {
                    result = instance;
                    if (result == null) {
                        result = delegate.get();
                        instance = result;
                        // The value is all that is needed from now on.
                        delegate = null;
                    }
                }
            }
            return result;
        }
    }
}
