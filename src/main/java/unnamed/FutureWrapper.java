package unnamed;

import com.google.common.util.concurrent.FluentFuture;

/**
 * A future that is already running, handed to DeviceTasks so that the connector waits for it.
 */
public class FutureWrapper implements DeviceTasks.Task {
    public final FluentFuture<?> future;

    public FutureWrapper(FluentFuture<?> future) {
        this.future = future;
    }

    @Override
    public FluentFuture<?> get() {
        return future;
    }
}
