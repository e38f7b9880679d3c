package unnamed;

import com.google.common.util.concurrent.FluentFuture;

/**
 * The status reads and subscriptions started when a rotary laser is ready.
 */
public class StatusReadTask extends FutureWrapper {
    public StatusReadTask(FluentFuture<?> future) {
        super(future);
    }
}
