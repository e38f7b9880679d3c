package unnamed;

/**
 * Gives up on a tool of the disable-all run that did not answer in time, and goes on with the next
 * one.
 */
public class DisableTimeoutTimer extends EnableTimeoutTimer {

    public DisableTimeoutTimer(final ToolListFragment fragment, final long millisInFuture, final long countDownInterval,
                               final ToolDevice device) {
        super(fragment, millisInFuture, countDownInterval, device);
    }

    @Override
    public void next() {
        ToolListFragment.callDisableNextDevice(fragment);
    }
}
