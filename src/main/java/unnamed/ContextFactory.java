/*
 * A dependency-injection factory that hands out the Context from AppModule. get and the static
 * provide take the same path, and provide passes the module's value through
 * InjectionChecks.require.
 */
package unnamed;

import android.content.Context;

public final class ContextFactory implements Factory<Context> {
    public final AppModule module;

    public ContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provide(module);
    }

    public static ContextFactory create(AppModule module) {
        return new ContextFactory(module);
    }

    public static Context provide(AppModule module) {
        return InjectionChecks.require(module.provideContext());
    }
}
