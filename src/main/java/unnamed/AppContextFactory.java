/*
 * Supplies the application Context. provide() returns AppModule.provideAppContext(), which is the
 * ToolConnectApplication object itself, rather than its getApplicationContext().
 */
package unnamed;

import android.content.Context;

public final class AppContextFactory implements Factory<Context> {
    public final AppModule module;

    public AppContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provide(module);
    }

    public static AppContextFactory create(AppModule module) {
        return new AppContextFactory(module);
    }

    public static Context provide(AppModule module) {
        return InjectionChecks.require(module.provideAppContext());
    }
}
