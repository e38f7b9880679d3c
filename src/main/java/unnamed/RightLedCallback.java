package unnamed;

/**
 * Result of toggling the light's right side directly. A refused toggle puts the buttons back to
 * the light's state.
 */
public class RightLedCallback extends LightControlCallback {

    public RightLedCallback(LightControlFragment fragment) {
        super(fragment);
    }
}
