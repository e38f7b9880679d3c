package unnamed;

/**
 * Result of locking or unlocking the light's keyboard directly. When the light refused, the switch
 * shows the state before the tap again.
 */
public class KeyboardLockCallback extends LightControlCallback {
    public final boolean locked;

    public KeyboardLockCallback(LightControlFragment fragment, boolean locked) {
        super(fragment);
        this.locked = locked;
    }

    @Override
    public void onRefused() {
        fragment.keyboardToggle.setValue(!locked);
    }
}
