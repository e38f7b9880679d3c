package unnamed;

import android.content.Context;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.Util;
import com.telsatix.ble.service.ServiceConnector;

import java.util.function.Supplier;

/**
 * Runs a task of the BLE library (request/response reads, connects) as an external operation of
 * the service connector: the connector holds its own operations from the start of the task until
 * its future completes, successfully or not. The connector is told on the main thread.
 */
public final class DeviceTasks {

    /**
     * A task that starts its work when asked for its future.
     */
    public interface Task {
        FluentFuture<?> get();
    }

    private DeviceTasks() {
    }

    /**
     * A task that throws instead of returning a future still ends the external operation; its
     * exception becomes the returned future's failure.
     */
    public static <T> FluentFuture<T> run(ServiceConnector serviceConnector, Context context, Supplier<FluentFuture<T>> task) {
        ServiceConnector.ExternalOperationCompleteNotifier notifier = serviceConnector.executeExternalOperation();
        FluentFuture<T> future;
        try {
            future = task.get();
        } catch (RuntimeException e) {
            future = FluentFuture.from(Futures.immediateFailedFuture(e));
        }
        future.addListener(notifier::externalOperationComplete, Util.mainThreadExecutor(context));
        return future;
    }

    public static FluentFuture<?> execute(ServiceConnector serviceConnector, Context context, Task task) {
        return run(serviceConnector, context, task::get);
    }
}
