package unnamed;

/**
 * When run, passes the captured flag to StateHolder.applyState for the captured target, so a state
 * change can be deferred.
 */
public final class FlagSetterRunnable implements Runnable {
    public final StateHolder target;
    public final boolean state;

    public FlagSetterRunnable(StateHolder target, boolean state) {
        this.target = target;
        this.state = state;
    }

    @Override
    public final void run() {
        StateHolder.applyState(this.target, this.state);
    }
}
