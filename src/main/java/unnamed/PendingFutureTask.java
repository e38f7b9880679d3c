package unnamed;

import com.google.common.util.concurrent.FluentFuture;

/**
 * The connect to a rotary laser or its detector that DetectorStatus reports as pending.
 */
public class PendingFutureTask extends FutureWrapper {
    public PendingFutureTask(FluentFuture<?> future) {
        super(future);
    }
}
