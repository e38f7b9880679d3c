package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A network component that must be initialized once before use. Its requests' callbacks run on
 * the main thread.
 */
public abstract class BaseHttpStack {
    private final AppContext appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    protected BaseHttpStack(AppContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns true when the subclass needs nothing more to be ready.
     */
    public abstract boolean onInitialize();

    public final void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        onInitialize();
        initialized = true;
    }

    public final void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Called before a connection is opened: no request runs before initialization.
     */
    public final void prepareConnection() {
        checkInitialized();
    }

    public final Executor getCallbackExecutor() {
        return mainHandler::post;
    }

    public final Context getContext() {
        return appContext.getContext();
    }
}
