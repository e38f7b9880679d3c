package unnamed;

/**
 * When run, passes the captured time to TimeHolder.applyTime for the captured target, so the
 * update can be deferred.
 */
public final class TimeSetterRunnable implements Runnable {
    public final TimeHolder target;
    public final long time;

    public TimeSetterRunnable(TimeHolder target, long time) {
        this.target = target;
        this.time = time;
    }

    @Override
    public final void run() {
        TimeHolder.applyTime(this.target, this.time);
    }
}
