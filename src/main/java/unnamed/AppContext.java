package unnamed;

import android.content.Context;

/**
 * The application context handed to the components built on BaseHttpStack.
 */
public final class AppContext {
    private final Context context;

    public AppContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
