package unnamed;

import javax.inject.Provider;

/**
 * A provider that builds its value from the module and the providers it was created with. The
 * factories do not cache; ToolConnectComponent wraps them with CachingProviders where one shared
 * instance is wanted.
 */
public interface Factory<T> extends Provider<T> {
}
