package unnamed;

/**
 * Result of an intensity command sent while the light is connected. A failed command frees the
 * command gate and is tried again after the delay, up to MAX_RETRIES times; the slider's own
 * command (action 0) is not repeated.
 */
public class IntensityCallback extends LightControlCallback {
    public static final int MAX_RETRIES = 3;
    public final int action;

    public IntensityCallback(LightControlFragment fragment, int action) {
        super(fragment);
        this.action = action;
    }

    @Override
    public void onFinished(boolean success) {
        fragment.operationRunning = false;
        fragment.dismissProgressDialog();
        if (success) {
            fragment.resetRetryCount();
        } else {
            fragment.pendingCommand = false;
            if (action != 0 && fragment.retries++ < MAX_RETRIES) {
                fragment.startDelayTimer(action);
            }
        }
    }
}
