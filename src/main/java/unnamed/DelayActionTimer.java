package unnamed;

/**
 * Runs a light action once the delay is over: the action codes of performAction, or 0 for the
 * unpair the user confirmed.
 */
public class DelayActionTimer extends ScreenTimer<LightControlFragment> {
    public final int action;

    public DelayActionTimer(LightControlFragment fragment, long millisInFuture, long countDownInterval, int action) {
        super(fragment, millisInFuture, countDownInterval);
        this.action = action;
    }

    @Override
    public void onEnd() {
        if (action == 0) {
            fragment.decommissionDevice();
        } else {
            fragment.performAction(action);
        }
    }
}
