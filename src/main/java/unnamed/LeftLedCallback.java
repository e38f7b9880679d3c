package unnamed;

/**
 * Result of toggling the light's left side directly. A refused toggle puts the buttons back to the
 * light's state.
 */
public class LeftLedCallback extends LightControlCallback {

    public LeftLedCallback(LightControlFragment fragment) {
        super(fragment);
    }
}
