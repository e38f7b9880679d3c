package unnamed;

/**
 * Result of an intensity command sent while the light is connected. The light has taken its
 * level: the command gate opens and the control's own command follows (1 power, 2 left, 3 right,
 * 4 keyboard lock, 5 eco mode, 6 identify; the slider's level, action 0, is the command itself).
 * A failed command is tried again after the delay, up to MAX_RETRIES times; the slider's own
 * command is not repeated.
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
        fragment.pendingCommand = false;
        fragment.dismissProgressDialog();
        if (success) {
            fragment.resetRetryCount();
            runAction();
        } else if (action != 0 && fragment.retries++ < MAX_RETRIES) {
            fragment.startDelayTimer(action);
        }
    }

    public final void runAction() {
        String mac = fragment.getMacAddress();
        switch (action) {
            case 1:
                // power: off at level 0, or on at the slider's level, on both arrays
                byte level = (byte) (fragment.isLightOn((ConnectedToolDevice) fragment.getDevice()) ? 0 : fragment.intensitySeekBar.getProgress());
                fragment.showProgressDialog(fragment.getActivity());
                fragment.serviceConnector.togglePowerLED(mac, new byte[]{level, level}, new LightControlCallback(fragment) {
                });
                break;
            case 2:
                fragment.performLightAction(fragment.connectTimeOut, "LEFT");
                break;
            case 3:
                fragment.performLightAction(fragment.connectTimeOut, "RIGHT");
                break;
            case 4:
                fragment.serviceConnector.keyboardLockUnlock(mac, new byte[]{(byte) (fragment.ecoPending ? 1 : 0)}, new KeyboardLockCallback(fragment, fragment.ecoPending));
                break;
            case 5:
                if (fragment.ecoPending) {
                    fragment.serviceConnector.ecoMode(mac, new byte[]{1}, new EcoModeCallback(fragment));
                } else {
                    fragment.showEcoDisableConfirmation();
                }
                break;
            case 6:
                fragment.startIdentifyLight();
                break;
            default:
                break;
        }
    }
}
