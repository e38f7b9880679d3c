package unnamed;

/**
 * Waits for the light to count as connected before switching its power: checked at every tick and
 * at the end, after which the progress dialog closes if it never connected.
 */
public class ConnectionTimeoutTimer extends ScreenTimer<LightControlFragment> {

    public ConnectionTimeoutTimer(LightControlFragment fragment, long millisInFuture, long countDownInterval) {
        super(fragment, millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (fragment.connected) {
            cancel();
            onFinish();
        }
    }

    @Override
    public void onEnd() {
        if (fragment.connected) {
            fragment.applyIntensity(fragment.lightIntensity, 1);
        } else {
            fragment.dismissProgressDialog();
        }
    }
}
