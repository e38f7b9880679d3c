package unnamed;

/**
 * Result of asking the light for a connection: the command gate opens again, and a connected light
 * is released after the idle timeout.
 */
public class ConnectCallback extends LightControlCallback {

    public ConnectCallback(LightControlFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFinished(boolean success) {
        fragment.pendingCommand = false;
        fragment.dismissProgressDialog();
        if (success) {
            fragment.startIdleTimer();
        } else {
            fragment.connected = false;
        }
    }
}
