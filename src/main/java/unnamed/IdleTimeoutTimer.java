package unnamed;

/**
 * Releases the light's connection when no command has been sent for the whole timeout.
 */
public class IdleTimeoutTimer extends ScreenTimer<LightControlFragment> {

    public IdleTimeoutTimer(LightControlFragment fragment, long millisInFuture, long countDownInterval) {
        super(fragment, millisInFuture, countDownInterval);
    }

    @Override
    public void onEnd() {
        if (!fragment.pendingCommand) {
            fragment.serviceConnector.disconnectGatt(fragment.getMacAddress(), new DisconnectCallback(fragment));
        }
    }
}
