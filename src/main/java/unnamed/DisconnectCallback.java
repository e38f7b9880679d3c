package unnamed;

/**
 * Result of dropping the light's connection from the screen.
 */
public class DisconnectCallback extends LightControlCallback {

    public DisconnectCallback(LightControlFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFinished(boolean success) {
        fragment.dismissProgressDialog();
        if (success) {
            fragment.connected = false;
        }
    }
}
