package unnamed;

/**
 * Checks once the time is up whether the BLE service still runs an operation, and shows or hides
 * the light screen's operation progress to match.
 */
public class CountdownTicker extends ScreenTimer<LightControlFragment> {

    public CountdownTicker(LightControlFragment fragment, long millisInFuture, long countDownInterval) {
        super(fragment, millisInFuture, countDownInterval);
    }

    @Override
    public void onEnd() {
        fragment.checkOperationExecuting();
    }
}
